/*
 * Creates the shared Retrofit instance on first use, with Gson for bodies and RxJava2 adapters so
 * that API calls can return types such as Single.
 */
package com.dordevex.ahmedmarzoukapp.frameworks

import java.util.Properties
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The clinic's server; its address is the api.base.url setting of clinic.properties.
 */
val retrofit: Retrofit by lazy {
    val settings = Properties().apply {
        // The file is read from the classpath root, and the !! makes a missing file throw the
        // first time retrofit is read.
        Retrofit::class.java.getResourceAsStream("/clinic.properties")!!.use { load(it) }
    }
    Retrofit.Builder()
        .baseUrl(settings.getProperty("api.base.url"))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
}
