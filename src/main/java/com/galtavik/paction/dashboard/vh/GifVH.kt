/*
 * GIF cards reuse CommonVH's binding unchanged, including its Picasso cover load.
 */
package com.galtavik.paction.dashboard.vh

import android.view.View

import com.galtavik.paction.dashboard.ContentListener

class GifVH(itemView: View, listener: ContentListener) : CommonVH(itemView, listener)
