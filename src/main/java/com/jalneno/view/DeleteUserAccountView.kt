/*
 * Declares no members, so any class can stand as this view.
 */
package com.jalneno.view

interface DeleteUserAccountView
