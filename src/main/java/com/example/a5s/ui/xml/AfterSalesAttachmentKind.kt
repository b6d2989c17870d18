/*
 * Declaration order fixes each constant's ordinal value.
 */
package com.example.a5s.ui.xml

/** 售后附件类型。 */
enum class AfterSalesAttachmentKind {
    PRODUCT_PHOTO,
    PURCHASE_PROOF,
    CUSTOMER_SUPPLEMENT,
}
