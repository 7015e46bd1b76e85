/*
 * Feeds a ListView with a flattened list of grades and their classes, where the same index
 * addresses mData for the row text, mClassBeans for the row's bean and mCheckedStates for its
 * selection. Grade rows show a name and an arrow, and taps on either go to onItemExpandListener.
 * Class rows are laid out only while their own bean has isExpanded set. A class row shows its last
 * time and a coloured status LED. The selection setters write into the shared mCheckedStates list.
 * updateData and setItemSelected do not refresh the list, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.evtator.smartcampus.mainui

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evtator.edurelease.R
import com.evtator.inforelease.util.PLog
import com.evtator.smartcampus.utils.SizeUtils

class AfterSchoolItemAdapter(
    private val mContext: Context,
    private val mData: List<String>,
    private val mCheckedStates: MutableList<Boolean>,
    private var mClassBeans: List<AfterSchoolClassBean>
) : BaseAdapter() {
    /**
     * The default handler only logs the holder and position; callers assign their own handler to
     * perform expand or collapse.
     */
    var onItemExpandListener: (AfterSchoolItemAdapter.ViewHolder, Int) -> Unit =
        { viewHolder: AfterSchoolItemAdapter.ViewHolder, i: Int ->
            PLog.i(
                viewHolder.toString() + ", " + i
            )
        }

    /**
     * The count comes from mData, so mClassBeans must hold at least as many entries, or getView
     * fails when it indexes the bean list.
     */
    override fun getCount(): Int {
        return mData.size
    }
    override fun getItem(position: Int): Any {
        return mData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: ViewHolder
        var convertView = convertView
        // Inflates and caches the child views only for a new row; a recycled view reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_after_school_check, null)
            viewHolder = ViewHolder(
                convertView!!.findViewById(R.id.item_rl),
                convertView.findViewById(com.example.tpns.R.id.checkbox),
                convertView.findViewById(R.id.class_name),
                convertView.findViewById(R.id.grade_name),
                convertView.findViewById(R.id.grade_arrow),
                convertView.findViewById(R.id.after_school_led),
                convertView.findViewById(R.id.after_school_time),
                convertView.findViewById(R.id.num)
            )
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        viewHolder.num.visibility = View.GONE
        val item: String = mData[position]
        val classBean: AfterSchoolClassBean = mClassBeans[position]

        // Collapsed class rows stay in the adapter but have their content set to GONE, so only
        // rows whose bean is expanded take up space.
        if (classBean.isGrade || classBean.isExpanded) {
            viewHolder.itemRl.visibility = View.VISIBLE
        } else {
            viewHolder.itemRl.visibility = View.GONE
        }
        // The checkbox is a 25dp square; class rows shift it 17dp to the right so they appear
        // indented under their grade.
        val checkboxSize: Int = SizeUtils.dp2px(25f)
        val checkboxParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(checkboxSize, checkboxSize)
        if (classBean.isGrade) {
            viewHolder.gradeName.visibility = View.VISIBLE
            viewHolder.gradeArrow.visibility = View.VISIBLE
            viewHolder.gradeName.text = item
            if (classBean.isExpanded) {
                viewHolder.gradeArrow.setImageResource(R.drawable.arrow_collapse)
            } else {
                viewHolder.gradeArrow.setImageResource(R.drawable.arrow_expand)
            }
            // The listeners are set on every bind so that a recycled view reports its current
            // position, not the position it was first created for.
            viewHolder.gradeName.setOnClickListener { onItemExpandListener.invoke(viewHolder, position) }
            viewHolder.gradeArrow.setOnClickListener { onItemExpandListener.invoke(viewHolder, position) }
            viewHolder.className.visibility = View.GONE
            viewHolder.led.visibility = View.GONE
            viewHolder.time.visibility = View.GONE
            checkboxParams.setMargins(0, 0, 0, 0)
        } else {
            viewHolder.gradeName.visibility = View.GONE
            viewHolder.gradeArrow.visibility = View.GONE
            viewHolder.className.visibility = View.VISIBLE
            viewHolder.className.text = item
            viewHolder.time.visibility = View.VISIBLE
            // For a non-empty time, the substring starts at the last space and keeps that space,
            // e.g. "day 16:30" is shown as " 16:30".
            viewHolder.time.text = if (classBean.lastTime.isEmpty()) "未放学" else classBean.lastTime.substring(classBean.lastTime.lastIndexOf(' '))
            viewHolder.led.visibility = View.VISIBLE
            val ledImg: Int = when (classBean.lastStatus) {
                0 -> R.drawable.after_school_yellow
                1 -> R.drawable.after_school_green
                else -> R.drawable.after_school_grey
            }
            viewHolder.led.setImageResource(ledImg)
           checkboxParams.setMargins(SizeUtils.dp2px(17f), 0, 0, 0)
        }
        viewHolder.classBox.layoutParams = checkboxParams
        // When mCheckedStates is shorter than the row index, the box keeps whatever selection the
        // recycled view already had.
        if (mCheckedStates.size > position) {
            viewHolder.classBox.isSelected = mCheckedStates[position]
        }
	return convertView
    }

    /**
     * Replaces only the bean list; mData and mCheckedStates stay as they are, and nothing is
     * redrawn until notifyDataSetChanged is called.
     */
    fun updateData(beans: MutableList<AfterSchoolClassBean>){
        mClassBeans = beans
    }

    fun setItemSelected(position: Int, isSelected: Boolean){
	mCheckedStates[position] = isSelected
    }

    fun setAllSelected(isSelected: Boolean){
        val nums = mCheckedStates.size
        for (i in 0 until nums) mCheckedStates[i] = isSelected
        notifyDataSetChanged()
    }

    /**
     * Each value in iList is an index into mCheckedStates, and a repeated index simply gets the
     * same value written again.
     */
    fun setItemListSelected(iList: MutableList<Int>, isSelected: Boolean){
        val nums = iList.size
        for (i in 0 until nums) mCheckedStates[iList[i]] = isSelected
        notifyDataSetChanged()
    }

    /**
     * Caches the row's child views so that getView does not look them up again for recycled rows.
     */
    data class ViewHolder(val itemRl: RelativeLayout, val classBox: ImageView, val className: TextView, val gradeName: TextView, val gradeArrow: ImageView,
                          val led: ImageView, val time: TextView, val num: TextView)
}
