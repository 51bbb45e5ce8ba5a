/*
 * Profile editing screen contract: one setter per field, plus a call that enables the CPF input
 * and one that sets up gender editing.
 */
package com.jalneno.view

interface EditUserView {
    fun setPhoto(photo: String)
    fun setName(name: String)
    fun setLastName(lastName: String)
    fun setPhone(phone: String)
    fun setEmail(email: String)
    fun setBornDate(bornDate: String)
    fun setCpf(cpf: String)
    fun enableCpfInput()
    fun setGender(gender: String)
    fun setCollege(college: String)
    fun initGenderEdit()
}
