/*
 * Shows a set of images first as a three-column grid and, after a tap, as a full-screen pager,
 * with only one of the two views visible at a time. The images arrive as one semicolon-separated
 * string argument and the keywords as a flat array of keyword/image pairs. refreshData rebuilds
 * both model lists and both adapters from these arguments each time the view is created. The grid
 * list holds images only, while the pager list interleaves ad models wherever AdConfigurator
 * reports a placement, so grid and pager indexes differ. Grid clicks reach onItemClick through the
 * view holder factory, and back presses and saved state switch between the two views.
 */
package de.welsabex.onair.phonegap.fragments

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import de.welsabex.onair.phonegap.OnAirApplication
import de.welsabex.onair.phonegap.R
import de.welsabex.onair.phonegap.adapters.FullScreenImageAdapter
import de.welsabex.onair.phonegap.ads.AdConfigurator
import de.welsabex.onair.phonegap.daos.ImageRequest
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel
import de.welsabex.onair.phonegap.viewholders.ImageViewHolder
import de.welsabex.tollo.ui.ItemClickedListener
import de.welsabex.tollo.ui.recyclerView.BindableViewHolderAdapter
import de.welsabex.tollo.ui.recyclerView.HorizontalDividerItemDecoration
import de.welsabex.tollo.ui.recyclerView.VerticalDividerItemDecoration
import de.welsabex.tollo.ui.recyclerView.ViewHolderBase
import de.welsabex.tollo.ui.recyclerView.ViewHolderFactory

class ImageViewerFragment : Fragment(), ItemClickedListener<DefaultBindableModel>, OnBackPressedListener {
    /**
     * Rebuilt from the arguments on each refreshData call; each entry yields one image model, and
     * that same model object goes into both lists below.
     */
    val imageRequests = mutableListOf<ImageRequest>()

    private var mFullscreenAdapter: FullScreenImageAdapter? = null
    private var mGridAdapter: BindableViewHolderAdapter<DefaultBindableModel>? = null
    /**
     * Holds only image models, so a grid position equals the image's index in imageRequests.
     */
    val imageListGrid = arrayListOf<DefaultBindableModel>()
    /**
     * Holds the same image models as the grid plus ad models, so an image's pager position is its
     * grid position plus the number of ads placed before it.
     */
    val imageListPager = arrayListOf<DefaultBindableModel>()
    /**
     * Tracks which of the two views is shown; toggleImageView flips it together with both
     * visibilities, and it is saved across recreation.
     */
    private var mFullscreenImageVisible: Boolean = false
    private var mListView: RecyclerView? = null
    private var mViewPager: ViewPager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_image_viewer, container, false)

        mListView = rootView.findViewById(R.id.grid_view)
        mListView?.setHasFixedSize(true)

        val layoutManager = GridLayoutManager(activity, 3)
        mListView?.setLayoutManager(layoutManager)

        mListView?.addItemDecoration(VerticalDividerItemDecoration.Builder(activity)
            .color(resources.getColor(R.color.black))
            .size(4)
            .build())

        mListView?.addItemDecoration(HorizontalDividerItemDecoration.Builder(activity)
            .color(resources.getColor(R.color.black))
            .size(4)
            .build())

        val display = activity?.windowManager?.getDefaultDisplay()
        val size = Point()
        display?.getSize(size)

        mViewPager = rootView.findViewById(R.id.pager)

        refreshData()

        // The flag is forced to false because toggleImageView flips it, so the toggle ends with
        // the pager visible at the saved page, as it was when saved.
        if (savedInstanceState?.getBoolean( "pagervisible", false) == true) {
            mFullscreenImageVisible = false
            mViewPager?.setCurrentItem(savedInstanceState.getInt("currentitem"))
            toggleImageView()
        }
        return rootView
    }

    private fun refreshData() {
        if (!isAdded) {
            return
        }
        val activity = activity ?: return

        //Get the image urls
        val args = arguments
        val imagesStr = args?.getString("images")
        var imageUrls: MutableList<String>? = null
        if (imagesStr != null) {
            // A trailing separator leaves empty parts at the end, which are dropped here:
            // "a.jpg;b.jpg;" gives two URLs. Empty parts in the middle are skipped in the loop
            // below.
            imageUrls = imagesStr.split(";").dropLastWhile { it.isNullOrEmpty() }.toMutableList()
        }

        //Get the keywords
        val keywordToImageMap = mutableMapOf<String, String>()

        val keywordsArr = args?.getStringArray("keywords")
        // Entries alternate keyword and image, so an odd-length array is ignored as a whole; a
        // repeated keyword keeps the last image paired with it.
        if (keywordsArr != null && keywordsArr.isNotEmpty() && keywordsArr.size % 2 == 0) {
            var i = 0
            while (i < keywordsArr.size) {
                keywordToImageMap[keywordsArr[i]] = keywordsArr[i + 1]
                i += 2
            }
        }

        // Cleared first so that a repeated call does not append duplicates to the existing lists.
        imageRequests.clear()
        imageListGrid.clear()
        imageListPager.clear()

        imageUrls?.forEach { imageUrl ->
            if (imageUrl.isEmpty()) {
                return@forEach
            }
            val imageRequest = ImageRequest.createImageRequest(imageUrl)
            imageRequests.add(imageRequest)
        }

        var adCount = 0

        //Add images
        for (i in imageRequests.indices) {
            val imageRequest = imageRequests[i]
            val imageModel = DefaultBindableModel.Builder(0).imageRequest(imageRequest)
                                                          .asDefaultModel()
            imageListGrid.add(imageModel)

            //Add ads, placed by the current position in the pager list
            val adInsertAfterItemIndex = i + adCount
            if (AdConfigurator.canShowAds() && AdConfigurator.hasAdPlacement(
                    3,
                    adInsertAfterItemIndex)) {
                val adViewModel = DefaultBindableModel.Builder(adInsertAfterItemIndex + 15).asAdModel(
                    3,
                    adInsertAfterItemIndex)
                imageListPager.add(adViewModel)
                adCount++
            }

            imageListPager.add(imageModel)
        }

        // New adapters are created on each call instead of updating the old ones, which keeps both
        // views in step with the freshly built lists.
        val imageViewerItemFactory = ImageViewerItemFactory()
        mGridAdapter = BindableViewHolderAdapter(activity, imageListGrid, imageViewerItemFactory)
        mListView?.setAdapter(mGridAdapter)

        mFullscreenAdapter = FullScreenImageAdapter(activity, imageListPager, keywordToImageMap)
        mViewPager?.setAdapter(mFullscreenAdapter)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("pagervisible", mFullscreenImageVisible)
        // Read back in onCreateView to restore the pager page and which view is visible.
        outState.putInt("currentitem", mViewPager?.currentItem?: 0)
        super.onSaveInstanceState(outState)
    }

    /**
     * Returns false after switching from the pager back to the grid, and true when the grid was
     * already showing and nothing was changed.
     */
    override fun onBackPressed(): Boolean {
        if (!mFullscreenImageVisible) {
            return true
        }

        //Toggle back to the grid view only
        toggleImageView()
        return false
    }

    override fun onResume() {
        super.onResume()
        OnAirApplication.incUserActions()
    }

    private fun toggleImageView() {
        mFullscreenImageVisible = !mFullscreenImageVisible
        mViewPager?.setVisibility(if (mFullscreenImageVisible) View.VISIBLE else View.GONE)
        mListView?.setVisibility(if (mFullscreenImageVisible) View.GONE else View.VISIBLE)
    }

    override fun onItemClick(entity: DefaultBindableModel) {
        //Find the position of the image model for selection of the pager
        val index = mGridAdapter?.getIndex(entity)?: -1
        if (index < 0) {
            return
        }

        //Get a instance of the selected item AND figure out position in pager adapter
        val imageModel = imageListGrid[index]
        val pagerAdapter = mViewPager?.getAdapter() as? FullScreenImageAdapter ?: return

        // Ads shift pager positions, so the model is looked up in the pager adapter; the grid
        // index is used only when that lookup gives -1.
        val pagerIndex = pagerAdapter.getIndexOfItem(imageModel)
        //Set current item to the position in adapter or fallback position in grid
        if (-1 < pagerIndex) {
            mViewPager?.setCurrentItem(pagerIndex, false)
        } else {
            mViewPager?.setCurrentItem(index, false)
        }

        toggleImageView()
    }

    private inner class ImageViewerItemFactory : ViewHolderFactory<ViewHolderBase<DefaultBindableModel>> {
        override fun createViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase<DefaultBindableModel> {
            val inflater = LayoutInflater.from(parent.context)
            val viewHolder = ImageViewHolder<DefaultBindableModel>(inflater.inflate(R.layout.list_item_image, parent, false))
            // Every grid cell reports its clicks to this fragment's onItemClick.
            viewHolder.setOnClickListener(this@ImageViewerFragment)
            return viewHolder
        }
    }

    companion object {

        /**
         * Stores both values as arguments so that refreshData can read them again whenever the
         * view is rebuilt.
         */
        fun newInstance(images: String?, keywords:Array<String>?): ImageViewerFragment {
            val imageViewerFragment = ImageViewerFragment()
            val args = Bundle()
            args.putCharSequence("images", images)
            args.putStringArray("keywords", keywords)
            imageViewerFragment.setArguments(args)

            return imageViewerFragment
        }
    }
}
