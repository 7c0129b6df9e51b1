/*
 * Wraps a list of PactionCoreCustomer records under a single objects field.
 */
package com.galtavik.paction.core.entities

data class PactionCoreCustomerObject(
    val objects: List<PactionCoreCustomer>,
)
