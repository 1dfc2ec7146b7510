/*
 * Runs a swipeable intro carousel whose pages come from IntroPagerAdapter, with a row of dot
 * images marking the current page. The Next button and the page-change callback both read
 * adapter.itemCount, so the page count, the dots and the last-page check always agree. The page
 * callback is the only place that updates the dots and button labels, whether the page changed by
 * swiping or by Next. Skip, Done and Back all end the intro the same way: they open
 * TranslationLanguageActivity and finish this one.
 */
package com.raltevo.keyboardUpd.Intro

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.viewpager2.widget.ViewPager2
import com.raltevo.keyboardUpd.R
import com.raltevo.keyboardUpd.activities.TranslationLanguageActivity

class MainAppIntroScreen : AppCompatActivity() {

    private lateinit var viewPager: ViewPager2
    private lateinit var btnSkip: AppCompatButton
    private lateinit var btnNext: AppCompatButton
    private lateinit var dotsIndicator: LinearLayout
    private lateinit var adapter: IntroPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_app_intro_screen)

        viewPager = findViewById(R.id.viewPager)
        btnSkip = findViewById(R.id.btnSkip)
        btnNext = findViewById(R.id.btnNext)
        dotsIndicator = findViewById(R.id.dotsIndicator)

        adapter = IntroPagerAdapter(this)
        viewPager.adapter = adapter

        // The dots are built once from the page count, and setCurrentDot only recolours children
        // that already exist, so setupDots must run first. With 3 pages this adds 3 inactive dots
        // and then marks dot 0 active.
        setupDots(adapter.itemCount)
        setCurrentDot(0)

        btnSkip.setOnClickListener {
            goToNextScreen()
        }

        btnNext.setOnClickListener {
            // With 3 pages (indices 0 to 2), a tap on page 0 or 1 moves forward one page, and a
            // tap on page 2 leaves the intro.
            if (viewPager.currentItem < adapter.itemCount - 1) {
                viewPager.currentItem += 1
            } else {
                goToNextScreen()
            }
        }

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setCurrentDot(position)
                // On the last page, Next reads "Done" and Skip is hidden, because both would lead
                // to the same screen.
                if (position == adapter.itemCount - 1) {
                    btnNext.text = "Done"
                    btnSkip.visibility = View.GONE
                } else {
                    btnNext.text = "Next"
                    btnSkip.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun goToNextScreen() {
        val intent = Intent(this, TranslationLanguageActivity::class.java)
        startActivity(intent)
        // Finishing removes the intro from the back stack, so pressing Back on the next screen
        // does not return here.
        finish()
    }

    private fun setupDots(count: Int) {
        dotsIndicator.removeAllViews()
        for (i in 0 until count) {
            val dot = ImageView(this)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // setMargins takes raw pixels, so the 8 px gap on each side does not scale with screen
            // density.
            params.setMargins(8, 0, 8, 0)
            dot.layoutParams = params
            dot.setImageResource(R.drawable.dot_inactive)
            dotsIndicator.addView(dot)
        }
    }

    private fun setCurrentDot(position: Int) {
        val count = dotsIndicator.childCount
        for (i in 0 until count) {
            // The cast holds because only setupDots adds children to this container. If position
            // is out of range, every dot shows as inactive.
            val dot = dotsIndicator.getChildAt(i) as ImageView
            dot.setImageResource(
                if (i == position) R.drawable.dot_active else R.drawable.dot_inactive
            )
        }
    }

    /**
     * Back does not go to the previous page; it leaves the intro in the same way as Skip.
     */
    override fun onBackPressed() {
        goToNextScreen()
    }
}
