/*
 * Describes one device property for building automation conditions: its value type, bounds, enum
 * options and the comparison operators it allows. Operators are ordered by a preference list
 * chosen per value type. The first operator in that order becomes the default operator, and that
 * operator in turn picks the default value. supportsConditionValue checks a chosen value against
 * the same type and min/max bounds. isSwitchLike requires writability, a BOOL type or a bool
 * mapping, and a keyword match on the names.
 */
package com.example.a5s.automation

import java.io.Serializable
import kotlin.math.roundToInt

data class DevicePropertyMeta(
  val id: Int,
  val code: String,
  val name: String,
  val valueType: PropertyValueType,
  val unit: String? = null,
  val readable: Boolean = true,
  val writable: Boolean = false,
  val enumOptions: List<EnumValue> = emptyList(),
  val minValue: Double? = null,
  val maxValue: Double? = null,
  val step: Double? = null,
  val supportedOperators: Set<ComparisonOperator> = emptySet(),
  val rawCompareExpression: String? = null,
  val rawValueDefinition: String? = null,
  val subName: String? = null,
  val subType: String? = null,
  val boolMapping: BoolValueMapping? = null,
  val backendSupported: Boolean = true
) : Serializable {
  fun supports(operator: ComparisonOperator): Boolean = operator in supportedOperators

  /**
   * Sorts supportedOperators by their position in the type's preferred list, so an INT property
   * supporting BETWEEN, CONTAINS and EQ yields EQ, BETWEEN, CONTAINS. The sort is stable, so
   * unlisted operators keep the set's iteration order.
   */
  fun orderedSupportedOperators(): List<ComparisonOperator> {
    val preferredOrder: List<ComparisonOperator> = when (valueType) {
      PropertyValueType.INT,
      PropertyValueType.FLOAT -> {
        listOf(
          ComparisonOperator.EQ,
          ComparisonOperator.GT,
          ComparisonOperator.GTE,
          ComparisonOperator.LT,
          ComparisonOperator.LTE,
          ComparisonOperator.NEQ,
          ComparisonOperator.BETWEEN
        )
      }
      PropertyValueType.BOOL -> {
        listOf(
          ComparisonOperator.EQ,
          ComparisonOperator.NEQ
        )
      }
      PropertyValueType.ENUM -> {
        listOf(
          ComparisonOperator.EQ,
          ComparisonOperator.NEQ
        )
      }
      PropertyValueType.STRING -> {
        listOf(
          ComparisonOperator.CONTAINS,
          ComparisonOperator.EQ,
          ComparisonOperator.NEQ
        )
      }
    }
    // Operators missing from the preferred order go last
    return supportedOperators.sortedBy { operator ->
      preferredOrder.indexOf(operator).takeIf { it >= 0 } ?: Int.MAX_VALUE
    }
  }

  /**
   * Returns null when supportedOperators is empty.
   */
  fun defaultConditionOperator(): ComparisonOperator? {
    return orderedSupportedOperators().firstOrNull()
  }

  /**
   * BETWEEN is checked before the type, so it wins for any numeric property. STRING properties get
   * null, and so do ranges lacking either bound.
   */
  fun defaultConditionValue(operator: ComparisonOperator? = defaultConditionOperator()): PropertyValue? {
    return when {
      operator == ComparisonOperator.BETWEEN -> defaultRangeValue()
      valueType == PropertyValueType.BOOL -> BoolValue(false)
      valueType == PropertyValueType.ENUM -> enumOptions.firstOrNull()
      valueType == PropertyValueType.INT -> defaultIntValue()
      valueType == PropertyValueType.FLOAT -> defaultFloatValue()
      else -> null
    }
  }

  /**
   * A null value is always rejected. Outside BETWEEN the operator is ignored, and only the value's
   * type and bounds matter.
   */
  fun supportsConditionValue(
    value: PropertyValue?,
    operator: ComparisonOperator? = null
  ): Boolean {
    value ?: return false
    if (operator == ComparisonOperator.BETWEEN) {
      val rangeValue = value as? RangeValue ?: return false
      return rangeValue.min <= rangeValue.max &&
        isNumeric() &&
        isWithinBounds(rangeValue.min) &&
        isWithinBounds(rangeValue.max)
    }
    return when (valueType) {
      PropertyValueType.BOOL -> value is BoolValue
      PropertyValueType.INT -> value is IntValue && isWithinBounds(value.value.toDouble())
      PropertyValueType.FLOAT -> value is FloatValue && isWithinBounds(value.value)
      // An empty option list accepts any EnumValue; otherwise the value must match one option's
      // value.
      PropertyValueType.ENUM -> value is EnumValue && (enumOptions.isEmpty() || enumOptions.any { option -> option.value == value.value })
      PropertyValueType.STRING -> value is StringValue && value.value.isNotBlank()
    }
  }

  fun isNumeric(): Boolean = valueType == PropertyValueType.INT || valueType == PropertyValueType.FLOAT

  /**
   * Plain substring match on the lowercased code, name and subName, so a name containing "restart"
   * also counts.
   */
  fun hasSwitchSemantic(): Boolean {
    val haystack = "$code $name ${subName ?: ""}".lowercase()
    val keywords = listOf("switch", "power", "onoff", "start", "enable", "open", "close")
    return keywords.any { haystack.contains(it) }
  }

  fun isSwitchLike(): Boolean {
    if (!writable) {
      return false
    }
    if (valueType != PropertyValueType.BOOL && boolMapping == null) {
      return false
    }
    return hasSwitchSemantic()
  }

  /**
   * A null bound leaves that side open, and both bounds are inclusive.
   */
  private fun isWithinBounds(number: Double): Boolean {
    val lowerBound = minValue
    if (lowerBound != null && number < lowerBound) {
      return false
    }
    val upperBound = maxValue
    if (upperBound != null && number > upperBound) {
      return false
    }
    return true
  }

  private fun defaultIntValue(): IntValue {
    // A missing minimum falls back to 0, and a minimum of 1.6 rounds to 2.
    return IntValue((minValue ?: 0.0).roundToInt())
  }

  private fun defaultFloatValue(): FloatValue {
    return FloatValue(minValue ?: 0.0)
  }

  private fun defaultRangeValue(): RangeValue? {
    if (!isNumeric()) {
      return null
    }
    val lower = minValue ?: return null
    val upper = maxValue ?: return null
    return RangeValue(min = lower, max = upper)
  }
}
