/*
 * Shows a list of image URIs as row_pictures rows, one ImageView per URI, with the item count
 * taken from the list's size. The list is held by reference, so changes to it appear once the
 * RecyclerView rebinds.
 */
package com.allenex.agrimisr.ui.storage.data

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.R
import com.allenex.agrimisr.utils.inflate

class ImagesAdapter(private val imagesList: ArrayList<Uri>) :
        RecyclerView.Adapter<ImagesAdapter.ImagesHolder>() {

    class ImagesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPreview: ImageView = itemView.findViewById(R.id.img_preview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagesHolder {
        val inflatedView = parent.inflate(R.layout.row_pictures, false)
        return ImagesHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: ImagesHolder, position: Int) {
        val image: Uri = imagesList[position]
        // setImageURI decodes the image on the calling thread at bind time.
        holder.imgPreview.setImageURI(image)
    }

    override fun getItemCount(): Int = imagesList.size
}
