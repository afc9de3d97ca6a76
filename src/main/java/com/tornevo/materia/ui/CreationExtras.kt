package com.tornevo.materia.ui

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.tornevo.materia.AppContainer
import com.tornevo.materia.MateriaApp

/** The [AppContainer] of the application that a view model is created for. */
fun CreationExtras.appContainer(): AppContainer =
    (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MateriaApp).container
