/*
 * Shows albums in a RecyclerView, one row per album, bound through BaseBinding with a cover image
 * that Glide loads from the album's firstImageUri. Submitted lists are diffed by a shared callback
 * that matches rows by album id and compares contents with equals. A row goes from getItemViewType
 * to onCreateViewHolder to onBindViewHolder, which passes the item and albumClickListener into
 * AlbumViewHolder.bind.
 */
package app.gallery.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.databinding.BaseBinding
import gallery.model.MediaStoreAlbum
import com.bumptech.glide.Glide

class AlbumListAdapter(val albumClickListener: AlbumClickListener) : ListAdapter<AlbumListAdapter.ListItem, RecyclerView.ViewHolder>(ListItem.getItemCallback()) {


    /**
     * Handed to each row's binding through setListener; onItemClick just forwards the clicked item
     * to the wrapped lambda.
     */
    class AlbumClickListener(private val listener: (ListItem.AlbumItem) -> Unit) {
        fun onItemClick(item: ListItem.AlbumItem) = listener.invoke(item)
    }

    /**
     * type carries the view type constant that each subclass passes to this constructor.
     */
    sealed class ListItem(val type: Int) {
        abstract fun getItemId(): Long

        companion object {
            private val ITEM_CALLBACK = object : DiffUtil.ItemCallback<ListItem>() {

                // Rows match when getItemId agrees, which for AlbumItem is the albumId given at
                // construction.
                override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem.getItemId() == newItem.getItemId()

                // AlbumItem is a plain class, so equals is identity: a newly built item with the
                // same id counts as changed and is rebound.
                override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean = oldItem == newItem
            }

            fun getItemCallback(): DiffUtil.ItemCallback<ListItem> = ITEM_CALLBACK
        }

        class AlbumItem(private val albumId: Long, private val album: MediaStoreAlbum) : ListItem(TYPE) {
            override fun getItemId(): Long = albumId

            fun getAlbum() = album
            companion object {
                const val TYPE = 0
            }

        }
    }

    /**
     * The sealed class has one subclass, so this when needs no else branch.
     */
    override fun getItemViewType(position: Int): Int = when (val item = getItem(position)) {
        is ListItem.AlbumItem -> ListItem.AlbumItem.TYPE
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ListItem.AlbumItem.TYPE -> AlbumViewHolder.create(parent)
            else -> throw ClassCastException("Unknown viewType $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AlbumViewHolder -> {
                // The cast holds because AlbumViewHolder is only created for AlbumItem.TYPE.
                val imageItem = getItem(position) as ListItem.AlbumItem
                holder.bind(imageItem, albumClickListener)
            }
        }
    }

    class AlbumViewHolder(var binding: BaseBinding) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            fun create(parent: ViewGroup): AlbumViewHolder = AlbumViewHolder(
                BaseBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        fun bind(item: ListItem.AlbumItem, clickListener: AlbumClickListener) {
            binding.setItem(item)
            binding.setListener(clickListener)
            // Glide.with(view) ties the request to the view, and into replaces any load still
            // running on a recycled icon; thumbnail(0.33f) first shows a copy at a third of the
            // full size.
            Glide.with(binding.icon)
                .load(item.getAlbum().firstImageUri)
                .thumbnail(0.33f)
                .centerCrop()
                .into(binding.icon)
            // Applies the bindings now, so a recycled row doesn't show the previous album for a
            // frame.
            binding.executePendingBindings()
        }
    }
}
