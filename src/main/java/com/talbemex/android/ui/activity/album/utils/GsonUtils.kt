/*
 * Converts between JSON text, org.json values and plain objects through one shared Gson instance
 * in the companion object. Most converters turn the org.json value into its string form and let
 * Gson map it onto the requested class, returning Any so callers must cast. stringToList walks a
 * JSON array element by element, and isArrayExist checks whether a named field of a JSONObject
 * holds an array.
 */
package com.talbemex.android.ui.activity.album.utils

import com.google.gson.Gson
import com.google.gson.JsonParser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GsonUtils {

    companion object {

        /**
         * Shared by every converter here except stringToList, which builds its own Gson.
         */
        val mGson = Gson()


        /**
         * String 转对象
         *
         * @param json
         * @param classOfT
         * @return
         */
        fun stringToObject(json: String, classOfT: Class<*>): Any {
            // The result is typed Any, so the caller casts it to the class it passed. Text that
            // does not match JSON syntax makes Gson throw instead of returning.
            val `object` = mGson.fromJson<Any>(json, classOfT)
            return `object`
        }

        /**
         * JsonArray 转对象
         *
         * @param array
         * @param classOfT
         * @return
         */
        fun jsonArrayToObject(array: JSONArray, classOfT: Class<*>): Any {
            // The array is turned back into text first, so classOfT must be an array or collection
            // type for Gson to map a top-level JSON array onto it.
            val `object` = mGson.fromJson<Any>(array.toString(), classOfT)
            return `object`
        }


        /**
         * jsonobject 转成对象
         *
         * @param object
         * @param classOfT
         * @return
         */
        fun jsonToObject(`object`: JSONObject, classOfT: Class<*>): Any {
            return mGson.fromJson<Any>(`object`.toString(), classOfT)
        }

        /**
         * jsonobject 转成字符串
         *
         * @param object
         * @param classOfT
         * @return
         */
        fun <T> objectToString(`object`: JSONObject,
                               classOfT: Class<*>): String {

            // The result is the org.json text of the object, and Gson is not used.
            return `object`.toString()
        }


        /**
         * list 转成json字符串
         *
         * @param list
         * @return
         */
        fun listToString(list: List<*>): String {

            val `object` = mGson.toJson(list)
            return `object`
        }


        /**
         * bean 转成json字符串
         *
         * @param object
         * @return
         */
        fun beanToString(`object`: Any): String {

            return mGson.toJson(`object`)
        }

        /**
         * json字符串转成List
         */
        fun <T> stringToList(json:String?, cls:Class<T>): List<T>? {
            val gson = Gson()
            val list = ArrayList<T>()
            if(json != null) {
                // asJsonArray throws if the text is not a JSON array. Each element is mapped with
                // the concrete cls, so the element type is kept even though T is erased at
                // runtime.
                val array = JsonParser().parse(json).asJsonArray
                for(elem in array) {
                    list.add(gson.fromJson(elem, cls))
                }
                return list
            }
            // A null input gives null, while the text "[]" gives an empty list.
            return null

        }

        /**
         * 判断数组是否存在，若存在且不为null，返回true，否则，返回false
         *
         * @param jsonObject  json对象
         * @param arrayName   数组名称
         * @return
         */
        fun isArrayExist(jsonObject: JSONObject, arrayName: String): Boolean {
            return try {
                // For example, a value [1,2] prints as "[1,2]" and gives true. JSONObject.NULL
                // prints as "null" and gives false, and an object value "{...}" also gives false.
                // A missing key makes get throw JSONException, which is caught below and turned
                // into false.
                if(jsonObject.get(arrayName) != null && jsonObject.get(arrayName).toString().startsWith("[") && ("null" != jsonObject.get(arrayName).toString())) {
                    true
                } else {
                    false
                }
            } catch(e:JSONException) {
                e.printStackTrace()
                false
            }
        }

    }
}
