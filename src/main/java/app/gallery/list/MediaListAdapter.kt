/*
 * Shows a list that mixes images, date headers and a camera entry, and gives each ListItem
 * subclass its own view type constant, view holder and binding. Selection counts are kept apart
 * from the submitted list, in selectionMap keyed by content uri. setSelectionMap replaces that map
 * and rebinds every row, and each image bind reads its count through getCount. The diff callback
 * matches items by image id, by date string, or as the camera entry, and it always reports equal
 * contents. Image clicks go to imageClickListener and camera clicks go to cameraClickListener,
 * both through the bindings.
 */
package app.gallery.list

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.gallery.ThumbnailOptions
import app.ui.databinding.SelectableItemBinding
import app.ui.databinding.ThumbnailBinding
import app.ui.databinding.TitleBinding
import gallery.model.MediaStoreImage
import com.bumptech.glide.Glide

class MediaListAdapter(val imageClickListener: ImageClickListener, val cameraClickListener: CameraClickListener) : ListAdapter<MediaListAdapter.ListItem, RecyclerView.ViewHolder>(ListItem.getItemCallback()) {

    // Selection count per image uri; images not in the map are unselected
    private var selectionMap: HashMap<Uri, Int> = HashMap()

    /**
     * onItemClick forwards the clicked image item to the wrapped lambda; the binding receives this
     * through setListener.
     */
    class ImageClickListener(private val listener: (ListItem.ImageItem) -> Unit) {
        fun onItemClick(item: ListItem.ImageItem) = listener.invoke(item)
    }

    class CameraClickListener(private val listener: () -> Unit) {
        fun onClick() = listener.invoke()
    }

    /**
     * Returns 0 for any uri missing from the map. For example, with {uriA: 2}, uriA gives 2 and
     * any other uri gives 0.
     */
    fun getCount(uri: Uri): Int {
        return selectionMap[uri] ?: 0
    }


    /**
     * The map is stored as given. Selection is not part of the diff, so notifyDataSetChanged is
     * what makes every row rebind with the new counts.
     */
    fun setSelectionMap(map: HashMap<Uri, Int>) {
        selectionMap = map
        notifyDataSetChanged()
    }

    sealed class ListItem(val type: Int) {

        companion object {
            private val ITEM_CALLBACK = object : DiffUtil.ItemCallback<ListItem>() {
                override fun areItemsTheSame(
                    oldItem: ListItem,
                    newItem: ListItem
                ): Boolean {

                    return when {
                        // Two images match when their MediaStoreImage ids are equal.
                        oldItem is ListItem.ImageItem && newItem is ListItem.ImageItem -> oldItem.getImage().id == newItem.getImage().id
                        // Two date headers match when their formatted date strings are equal.
                        oldItem is ListItem.DateItem && newItem is ListItem.DateItem -> oldItem.getDate() == newItem.getDate()
                        // Any two camera items match, so the camera entry keeps its identity
                        // across lists.
                        oldItem is ListItem.CameraItem && newItem is ListItem.CameraItem -> true
                        else -> false
                    }
                }

                // Always true, so an item that the diff matches is never rebound for changed
                // fields; selection changes reach the rows through setSelectionMap instead.
                override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean = true
            }

            fun getItemCallback(): DiffUtil.ItemCallback<ListItem> = ITEM_CALLBACK
        }

        /**
         * Holds the already formatted date string that the header binding shows.
         */
        class DateItem(formatDate: String) : ListItem(TYPE) {

            private var date = formatDate
            fun getDate() = date

            companion object {
                /**
                 * Each TYPE must differ from the others (image 0, camera 1, date 2) for
                 * onCreateViewHolder to pick the right holder.
                 */
                const val TYPE = 2
            }
        }

        class ImageItem(private val image: MediaStoreImage) : ListItem(TYPE) {

            fun getImage() = image

            companion object {
                const val TYPE = 0
            }
        }

        class CameraItem() : ListItem(TYPE) {

            companion object {
                const val TYPE = 1
            }
        }
    }



    /**
     * The sealed class makes this when exhaustive over its three subclasses.
     */
    override fun getItemViewType(position: Int): Int = when (val item = getItem(position)) {
        is ListItem.ImageItem -> ListItem.ImageItem.TYPE
        is ListItem.CameraItem -> ListItem.CameraItem.TYPE
        is ListItem.DateItem -> ListItem.DateItem.TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ListItem.ImageItem.TYPE -> MediaListAdapter.ImageViewHolder.create(parent)
            ListItem.CameraItem.TYPE -> MediaListAdapter.CameraViewHolder.create(parent)
            ListItem.DateItem.TYPE -> MediaListAdapter.DateViewHolder.create(parent)
            else -> throw ClassCastException("Unknown viewType $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MediaListAdapter.ImageViewHolder -> {
                // The cast holds because ImageViewHolder is only created for ImageItem.TYPE; the
                // same pairing covers the camera and date branches below.
                val imageItem = getItem(position) as ListItem.ImageItem

                // The count is looked up by the image's contentUri, which is the key that
                // selectionMap uses.
                holder.bind(imageItem, imageClickListener, getCount(imageItem.getImage().contentUri))
            }
            is MediaListAdapter.CameraViewHolder -> {
                val cameraItem = getItem(position) as ListItem.CameraItem
                holder.bind(cameraItem, cameraClickListener)
            }
            is MediaListAdapter.DateViewHolder -> {
                val dateItem = getItem(position) as ListItem.DateItem
                holder.bind(dateItem)
            }
        }
    }

    class ImageViewHolder(var binding: SelectableItemBinding) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            fun create(parent: ViewGroup): ImageViewHolder = ImageViewHolder(
                SelectableItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        fun bind(item: ListItem.ImageItem, clickListener: MediaListAdapter.ImageClickListener, count: Int) {
            binding.setItem(item)
            binding.setListener(clickListener)
            // Sets the count from selectionMap on every bind, so a recycled view shows the count
            // for its current image.
            binding.selectedView.setSelectedCount(count)

            // The shared ThumbnailOptions.REQUEST_OPTIONS are applied before the third-size
            // thumbnail and centerCrop; into replaces any load still running on a recycled icon.
            Glide.with(binding.icon)
                .load(item.getImage().contentUri)
                .apply(ThumbnailOptions.REQUEST_OPTIONS)
                .thumbnail(0.33f)
                .centerCrop()
                .into(binding.icon)

            // Applies the bindings at once, so a recycled row doesn't briefly show the previous
            // image's data.
            binding.executePendingBindings()
        }
    }

    class CameraViewHolder(var binding: ThumbnailBinding) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            fun create(parent: ViewGroup): CameraViewHolder = CameraViewHolder(
                ThumbnailBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        /**
         * The camera row binds only the click listener.
         */
        fun bind(item: ListItem.CameraItem, clickListener: MediaListAdapter.CameraClickListener) {
            binding.setListener(clickListener)
            binding.executePendingBindings()
        }
    }

    class DateViewHolder(var binding: TitleBinding) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            fun create(parent: ViewGroup): DateViewHolder = DateViewHolder(
                TitleBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        fun bind(item: ListItem.DateItem) {
            binding.setItem(item)
            binding.executePendingBindings()
        }
    }

}
