/*
 * An activity shown as a dialog that lets the user pick either a date or a time of day and returns
 * it to its caller. The launching intent's "code" extra chooses the mode: 1 shows the year, month
 * and day wheels, and any other value shows the hour and minute wheels. initView seeds every
 * NumberPicker from the current moment and restyles its divider through reflection. initListener
 * keeps the day wheel's range matched to the chosen year and month. On confirm, the zero-padded
 * values go back under the "date" extra with RESULT_OK.
 */
package com.talbemex.android.widget.customDatePicker

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.talbemex.android.R
import com.talbemex.android.baselib.ui.activity.BaseActivity
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.custom_date_picker.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.min

class CustomDatePickerDialog : BaseActivity() {

    /**
     * Captured once when the activity is created; every wheel starts from this moment and the
     * field is never updated afterwards.
     */
    val calendar: Calendar = Calendar.getInstance()

    /**
     * Falls back to -1 when the extra is missing, which selects time mode.
     */
    val code by lazy { intent.getIntExtra("code", -1) }

    override fun getPageName() = "CustomDataPickerDialog"

    override fun getUi() = R.layout.custom_date_picker

    val yearNow = calendar.get(Calendar.YEAR)

    override fun initView() {

        // The year wheel offers only the current year and the next one.
        number_picker_year?.minValue = yearNow
        number_picker_year?.maxValue = yearNow + 1
        number_picker_year?.value = yearNow
        number_picker_year?.wrapSelectorWheel = false;
        setDividerColor(number_picker_year)
        setNumberPickerDivider(number_picker_year)


        number_picker_month?.minValue = 1
        number_picker_month?.maxValue = 12
        // Calendar.MONTH counts from 0, so adding 1 fits the 1 to 12 range.
        number_picker_month?.value = calendar.get(Calendar.MONTH) + 1
        number_picker_month?.wrapSelectorWheel = false;

        number_picker_month.setFormatter {
            val i = it.toString()
            if (it < 10) "0$i" else i
        }
        setDividerColor(number_picker_month)
        setNumberPickerDivider(number_picker_month)


        number_picker_date?.minValue = 1
        // Starts as the length of the current month, for example 30; the year and month listeners
        // recompute it later.
        number_picker_date?.maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        number_picker_date?.value = calendar.get(Calendar.DAY_OF_MONTH)
        number_picker_date?.wrapSelectorWheel = false;
        number_picker_date.setFormatter {
            formatter(it)
        }
        setDividerColor(number_picker_date)
        setNumberPickerDivider(number_picker_date)


        number_picker_hour?.minValue = 0
        number_picker_hour?.maxValue = 23
        number_picker_hour?.value = calendar.get(Calendar.HOUR_OF_DAY)
        number_picker_hour?.wrapSelectorWheel = false
        number_picker_hour.setFormatter {
            formatter(it)
        }
        setDividerColor(number_picker_hour)
        setNumberPickerDivider(number_picker_hour)


        number_picker_minute?.minValue = 0
        number_picker_minute?.maxValue = 59

        number_picker_minute?.value = calendar.get(Calendar.MINUTE)


        number_picker_minute?.wrapSelectorWheel = false
        number_picker_minute.setFormatter {
            formatter(it)
        }
        setDividerColor(number_picker_minute)
        setNumberPickerDivider(number_picker_minute)


    }

    /**
     * Only one of the two wheel groups is visible; the other takes no space.
     */
    override fun initData() {
        if (code == 1) {
            data_linear_layout?.visibility = View.VISIBLE
            time_linear_layout?.visibility = View.GONE
        } else {
            data_linear_layout?.visibility = View.GONE
            time_linear_layout?.visibility = View.VISIBLE
        }

    }

    override fun initListener() {

        // Recomputes the month's length when the year changes. For example, with day 31 selected
        // and month 2 in a non-leap year, the maximum becomes 28 and the day is clamped to 28.
        number_picker_year?.setOnValueChangedListener { picker, oldVal, newVal ->

            val date = String.format(
                Locale.CHINA, "%d-%d",
                number_picker_year?.value,
                number_picker_month?.value
            )
            // Parses text such as "<year>-2"; the month is not zero-padded, and the format still
            // reads it.
            val sdf = SimpleDateFormat("yyyy-MM", Locale.CHINA)
            val localCalendar = Calendar.getInstance()
            localCalendar.time = sdf.parse(date)
            // Read before maxValue is lowered, because NumberPicker moves a current value that
            // falls above a new maximum.
            val dateNum = number_picker_date.value//记下最初的数字
            val maxValue = localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            number_picker_date.maxValue = maxValue
            // Keeps the same day whenever it still exists in the new month.
            number_picker_date.value = min(dateNum, maxValue)


        }

        // Uses the same logic as the year listener and reads both wheels, so a change to either
        // one gives the right month length.
        number_picker_month?.setOnValueChangedListener { picker, oldVal, newVal ->

            val date = String.format(
                Locale.CHINA, "%d-%d",
                number_picker_year?.value,
                number_picker_month?.value
            )
            val sdf = SimpleDateFormat("yyyy-MM", Locale.CHINA)
            val localCalendar = Calendar.getInstance()
            localCalendar.time = sdf.parse(date)
            val temp = number_picker_date.value//记下最初的数字
            val maxValue = localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            number_picker_date.maxValue = maxValue
            number_picker_date.value = min(temp, maxValue)

        }

        // Closes without calling setResult, so the caller receives RESULT_CANCELED.
        view?.onClick { finish() }

        btn_ok?.onClick {
            val intent = Intent()


            val month = formatter(number_picker_month.value)

            val date = formatter(number_picker_date.value)

            val hour = formatter(number_picker_hour.value)

            val minute = formatter(number_picker_minute.value)


            // In date mode the result is the year, then the padded month and day, each followed by
            // 年, 月 or 日. In time mode it is "HH:mm", for example hour 9 and minute 5 give "09:05".
            if (code == 1) {

                intent.putExtra(
                    "date",
                    "${number_picker_year.value}年${month}月${date}日"
                )
            } else {
                intent.putExtra(
                    "date",
                    "$hour:$minute"
                )
            }

            setResult(Activity.RESULT_OK, intent)
            finish()

        }
    }


    /**
     * Gives the picker a 100-pixel end margin. It needs LinearLayout.LayoutParams; any other type
     * makes the cast throw.
     */
    private fun setPickerMargin(picker: NumberPicker) {
        //第一步，取得布局参数
        val pLp = picker.layoutParams as LinearLayout.LayoutParams
        pLp.setMargins(0, 0, 100, 0)
        //第二步，判断版本
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pLp.marginStart = 0
            pLp.marginEnd = 100
        }
    }

    /**
     * 设置分割线颜色
     */
    private fun setDividerColor(picker: NumberPicker) {
        // Replaces NumberPicker's private divider drawable with a gray ColorDrawable;
        // getDeclaredField throws if the platform has no field by this name.
        val pf = NumberPicker::class.java.getDeclaredField("mSelectionDivider")
        pf?.let {
            it.isAccessible = true
            it.set(picker, ColorDrawable(getColor(R.color.gray)))
        }
    }


    /**
     * 设置分割线高度
     */
    private fun setNumberPickerDivider(picker: NumberPicker) {
        // Searches every declared field by name, so nothing changes if the field is missing;
        // otherwise the divider becomes 1 pixel tall.
        val pickerFields = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.name == "mSelectionDividerHeight") {
                pf.isAccessible = true
                picker.let {
                    pf.set(it, 1)
                }
            }
        }
    }

    /**
     * Pads single digits with a leading zero: 5 gives "05", while 12 stays "12".
     */
    private fun formatter(it: Int): String {
        val i = it.toString()
        return if (it < 10) "0$i" else i
    }

}
