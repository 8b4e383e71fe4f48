/*
 * Groups countries under index entries: data holds Data groups, each with a countrys list of code
 * and name.
 */
package com.talbemex.android.bean

import java.io.Serializable

class CountryBean :Serializable{
    val data: List<Data> = emptyList()

    class Data :Serializable{

        val index: String = ""

        val countrys: List<Country> = emptyList()

        // Unlike the val fields above, code and name can be reassigned.
        class Country : Serializable {
            var code: Int = 0
            var name: String = ""
        }
    }
}
