/*
 * Feeds a carousel of intro slides: each IntroSlideData entry becomes one page, whose layout is
 * inflated once per view holder and whose image is reset to that entry's icon resource each time
 * the holder is bound to a position.
 */
package com.galtavik.paction.groupChallengeTour

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galtavik.paction.R

class IntroSliderAdapter(
    introSlideData: List<IntroSlideData>,
    private val viewPager2: ViewPager2
) : RecyclerView.Adapter<IntroSliderAdapter.IntroSlideViewHolder>() {

    private val sliderItems: List<IntroSlideData> = introSlideData
    private var pos:Int? = 0
    /**
     * Looks up the image view once when the holder is created, so rebinding a recycled holder only
     * swaps the drawable resource.
     */
    inner class IntroSlideViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val carouselIcon: ImageView = view.findViewById(R.id.imageSlideIcon)
        fun bind(introSlideData: IntroSlideData) {
            carouselIcon.setImageResource(introSlideData.icon)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntroSlideViewHolder {
        return IntroSlideViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.slide_item_carousel,
                parent,
                false
            )
        )
    }
    override fun onBindViewHolder(holder: IntroSlideViewHolder, position: Int){
        pos = position
        holder.bind(sliderItems[position])
    }
    override fun getItemCount(): Int {
        return sliderItems.size
    }
}
