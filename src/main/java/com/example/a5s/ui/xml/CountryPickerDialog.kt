/*
 * Shows a dialog that lists the countries from AuthCountryCatalog, filtered by a search field and
 * sorted by countrySort. Every text change calls renderCountries with the full catalog, which
 * filters, sorts, submits the result to the adapter and swaps in the empty label when nothing
 * matches. Tapping a row dismisses the dialog and then calls onSelected. Cancel or a touch outside
 * dismisses it without a callback. The dialog is returned so the caller can also dismiss it.
 */
package com.example.a5s.ui.xml

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.a5s.R
import com.example.a5s.databinding.DialogCountryPickerBinding
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.base.PressFeedbackHelper
import java.util.Locale

fun BaseActivity.showCountryPicker(
    current: AuthCountry,
    onSelected: (AuthCountry) -> Unit
): Dialog {
    val binding = DialogCountryPickerBinding.inflate(layoutInflater)
    val dialog = createCountryPickerDialog(binding.root)
    val countries = AuthCountryCatalog.countries(this)
    // Dismiss runs before the callback, so the picker is already closing when the caller reacts to
    // the choice.
    val adapter = CountryPickerAdapter(this, current.iso) { selected ->
        dialog.dismiss()
        onSelected(selected)
    }

    binding.tvDialogTitle.text = getString(R.string.country_label)
    binding.etCountrySearch.hint = getString(R.string.country_search_hint)
    binding.btnClose.text = getString(R.string.common_cancel)
    binding.rvCountries.layoutManager = LinearLayoutManager(this)
    binding.rvCountries.adapter = adapter
    // Each change filters the full catalog, not the previous result, so deleting characters brings
    // rows back.
    binding.etCountrySearch.addTextChangedListener(SimpleTextWatcher {
        renderCountries(
            countries = countries,
            current = current,
            adapter = adapter,
            binding = binding,
            query = binding.etCountrySearch.text?.toString().orEmpty()
        )
    })
    binding.btnClose.setOnClickListener { dialog.dismiss() }
    PressFeedbackHelper.bindView(binding.btnClose, true)
    // The first render runs before show(), so the list is already populated when the dialog
    // appears.
    renderCountries(
        countries = countries,
        current = current,
        adapter = adapter,
        binding = binding,
        query = ""
    )
    dialog.show()
    return dialog
}

private fun renderCountries(
    countries: List<AuthCountry>,
    current: AuthCountry,
    adapter: CountryPickerAdapter,
    binding: DialogCountryPickerBinding,
    query: String
) {
    val filtered = countries
        .filter { it.matchesQuery(query) }
        .sortedWith(countrySort(current.iso))
    adapter.submitList(filtered)
    // The empty label and the list are toggled opposite each other, so only one of them is visible
    // at a time.
    binding.tvEmpty.isVisible = filtered.isEmpty()
    binding.rvCountries.isVisible = filtered.isNotEmpty()
}

private fun createCountryPickerDialog(contentView: View): Dialog {
    return Dialog(contentView.context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(contentView)
        setCanceledOnTouchOutside(true)
        // The default window background is replaced with a transparent one, leaving only the
        // content view's own background visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}

/**
 * Keys are applied in order: selected country first, then us, ca, cn, then the rest alphabetically
 * by English name. For example, with "cn" selected the order is cn, us, ca, then others.
 */
private fun countrySort(selectedIso: String): Comparator<AuthCountry> {
    return compareBy<AuthCountry> { if (it.iso.equals(selectedIso, ignoreCase = true)) 0 else 1 }
        .thenBy {
            when (it.iso.lowercase(Locale.ROOT)) {
                "us" -> 0
                "ca" -> 1
                "cn" -> 2
                else -> 3
            }
        }
        .thenBy { it.englishName.lowercase(Locale.ROOT) }
}
