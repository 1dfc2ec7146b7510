package com.raltevo.keyboardUpd.Intro

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.raltevo.keyboardUpd.R

/**
 * ViewPager2 adapter for the intro: one page per layout, in order. Each layout id doubles as the
 * page's view type.
 */
class IntroPagerAdapter(private val activity: Activity) :
    RecyclerView.Adapter<IntroPagerAdapter.PageHolder>() {

    /**
     * The order here is the page order; adding a layout id adds a page at that place.
     */
    private val pages = intArrayOf(
        R.layout.mainapp_intro1,
        R.layout.mainapp_intro2,
        R.layout.mainapp_intro3,
        R.layout.mainapp_intro4
    )

    class PageHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Returning the layout id lets onCreateViewHolder inflate viewType directly, and pages with
     * different layouts never share a recycled holder.
     */
    override fun getItemViewType(position: Int): Int = pages[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        // The page layouts are match_parent at their root, as ViewPager2 requires.
        return PageHolder(LayoutInflater.from(activity).inflate(viewType, parent, false))
    }

    // The pages are static layouts; nothing to bind.
    override fun onBindViewHolder(holder: PageHolder, position: Int) {
    }

    /**
     * The count always matches pages, so positions never run past the array.
     */
    override fun getItemCount(): Int = pages.size
}
