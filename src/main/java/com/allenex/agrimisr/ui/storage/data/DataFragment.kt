/*
 * Lets the user photograph pictures for four sections (storage, certificates, tax, commercial) and
 * shows each section's pictures in its own horizontal list. A tap runs captureFromCamera, which
 * asks for permissions if needed. openCamera then creates an empty MediaStore entry and starts the
 * camera writing into it. The section's request code travels through the permission and
 * activity-result callbacks, so onActivityResult knows which list to append to. The four lists and
 * the pending imageUri are fragment state; the lists are also pushed into the activity-scoped
 * StorageViewModel, whose observers refill them when the view is rebuilt.
 */
package com.allenex.agrimisr.ui.storage.data

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.MediaStore.ACTION_IMAGE_CAPTURE
import android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.R
import com.allenex.agrimisr.ui.storage.StorageViewModel
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DataFragment : Fragment() {

    /**
     * Taken from the activity's scope, so the image lists outlive this fragment's view and are
     * shared with any other fragment of that activity that asks for the same ViewModel.
     */
    private lateinit var storageViewModel: StorageViewModel
    /**
     * Set in onAttach, which runs before onCreateView and onActivityCreated, so it is ready for
     * the layout managers and the permission checks.
     */
    private lateinit var mContext: Context

    private var cameraFilePath: String? = null
    /**
     * URI of the MediaStore row the camera writes to. It is kept from openCamera until
     * onActivityResult, and saved in onSaveInstanceState because the fragment may be recreated
     * while the camera app is in front.
     */
    private var imageUri: Uri? = null
    /**
     * Each list is replaced by the ViewModel's list when that list is non-empty, then appended to
     * on every successful capture for its section.
     */
    private var mStorageImages: ArrayList<Uri> = ArrayList()
    private var mCertificatesImages: ArrayList<Uri> = ArrayList()
    private var mTaxImages: ArrayList<Uri> = ArrayList()
    private var mCommercialImages: ArrayList<Uri> = ArrayList()


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        storageViewModel =
            ViewModelProvider(requireActivity()).get(StorageViewModel::class.java)

        return inflater.inflate(R.layout.fragment_data, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restores the pending capture's URI, so a result that arrives after recreation can still
        // be stored.
        savedInstanceState?.let { imageUri = it.getParcelable("imageUri") }

        requireView().findViewById<ImageView>(R.id.btn_add_storage_img)
            .setOnClickListener {
                captureFromCamera(STORAGE_REQUEST_CODE)
            }

        requireView().findViewById<ImageView>(R.id.btn_upload_certificates)
            .setOnClickListener {
                captureFromCamera(CERTIFICATES_REQUEST_CODE)
            }

        requireView().findViewById<ImageView>(R.id.btn_upload_tax)
            .setOnClickListener {
                // The tax and commercial sections use the literal request codes 2 and 3, matched
                // by the same literals in onActivityResult; storage and certificates use the
                // companion constants 0 and 1.
                captureFromCamera(2)
            }

        requireView().findViewById<ImageView>(R.id.btn_upload_commercial)
            .setOnClickListener {
                captureFromCamera(3)
            }



        requireView().findViewById<RecyclerView>(R.id.storage_images_recycler).layoutManager = LinearLayoutManager(mContext,RecyclerView.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.certificates_recycler).layoutManager = LinearLayoutManager(mContext,RecyclerView.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.tax_recycler).layoutManager = LinearLayoutManager(mContext,RecyclerView.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.commercial_recycler).layoutManager = LinearLayoutManager(mContext,RecyclerView.HORIZONTAL, false)


        // Empty lists are ignored, so an empty ViewModel list does not replace the fragment's own
        // list. A non-empty one becomes the fragment's list and gets a fresh adapter.
        storageViewModel.storagesImages.observe(viewLifecycleOwner, Observer { imagesList ->
            if(imagesList.isNotEmpty()){
                mStorageImages = imagesList
                val adapter = ImagesAdapter(mStorageImages)
                requireView().findViewById<RecyclerView>(R.id.storage_images_recycler).adapter = adapter
            }
        })

        storageViewModel.certificatesImages.observe(viewLifecycleOwner, Observer { imagesList ->
            if(imagesList.isNotEmpty()){
                mCertificatesImages = imagesList
                val adapter = ImagesAdapter(mCertificatesImages)
                requireView().findViewById<RecyclerView>(R.id.certificates_recycler).adapter = adapter
            }
        })

        storageViewModel.taxImages.observe(viewLifecycleOwner, Observer { imagesList ->
            if(imagesList.isNotEmpty()){
                mTaxImages = imagesList
                val adapter = ImagesAdapter(mTaxImages)
                requireView().findViewById<RecyclerView>(R.id.tax_recycler).adapter = adapter
            }
        })

        storageViewModel.commercialImages.observe(viewLifecycleOwner, Observer { imagesList ->
            if(imagesList.isNotEmpty()){
                mCommercialImages = imagesList
                val adapter = ImagesAdapter(mCommercialImages)
                requireView().findViewById<RecyclerView>(R.id.commercial_recycler).adapter = adapter
            }
        })

    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // CAMERA, the first result, must be granted, and below API 29 WRITE_EXTERNAL_STORAGE too,
        // which the MediaStore insert in openCamera needs there.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
            (Build.VERSION.SDK_INT >= 29 || grantResults.all { it == PackageManager.PERMISSION_GRANTED })) {
            // requestCode is the section code that was passed to requestPermissions, so after the
            // dialog the capture still goes to the section that was tapped.
            openCamera(requestCode)
        } else {
            Toast.makeText(requireActivity(), "Permission denied", Toast.LENGTH_SHORT).show()
        }
    }

    private fun captureFromCamera(requestCode: Int) {

        // Below API 23 permissions are granted at install time, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= 23) {

            // Both permissions are requested together if either is missing. The array order puts
            // CAMERA first, which onRequestPermissionsResult relies on when it reads
            // grantResults[0].
            if (ActivityCompat.checkSelfPermission(
                            mContext,
                            Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_DENIED ||
                    ActivityCompat.checkSelfPermission(
                            mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_DENIED
            ) {
                requestPermissions(
                        arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), requestCode
                )
            } else {
                openCamera(requestCode)
            }
        } else {
            openCamera(requestCode)
        }
    }

    private fun openCamera(requestCode: Int) {
        val cameraIntent = Intent(ACTION_IMAGE_CAPTURE)

        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.Media.TITLE, "New Picture")
        contentValues.put(MediaStore.Images.Media.DESCRIPTION, "From the Camera")

        // The empty row is created before the capture so the camera app can write the full-size
        // photo to its URI through EXTRA_OUTPUT. The data of the result intent is never read.
        imageUri = requireActivity().contentResolver.insert(
                EXTERNAL_CONTENT_URI,
                contentValues
        )

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)



        // Example: the tax button passes 2, so onActivityResult receives requestCode 2 and appends
        // imageUri to mTaxImages.
        startActivityForResult(
                cameraIntent,
                requestCode
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed capture adds nothing to any list, and its empty row is deleted.
        if (resultCode == RESULT_OK) {
            // Each branch appends the pending URI, pushes the list to the ViewModel and sets a new
            // adapter, which rebinds the whole row.
            when (requestCode) {

                STORAGE_REQUEST_CODE -> {
                    mStorageImages.add(imageUri!!)
                    val adapter = ImagesAdapter(mStorageImages)
                    storageViewModel.setStorageImages(mStorageImages)
                    requireView().findViewById<RecyclerView>(R.id.storage_images_recycler).adapter = adapter
                }

                CERTIFICATES_REQUEST_CODE -> {
                    mCertificatesImages.add(imageUri!!)
                    val adapter = ImagesAdapter(mCertificatesImages)
                    storageViewModel.setCertificatesImages(mCertificatesImages)
                    requireView().findViewById<RecyclerView>(R.id.certificates_recycler).adapter = adapter
                }

                2 -> {
                    mTaxImages.add(imageUri!!)
                    val adapter = ImagesAdapter(mTaxImages)
                    storageViewModel.setTaxImages(mTaxImages)
                    requireView().findViewById<RecyclerView>(R.id.tax_recycler).adapter = adapter
                }

                3 -> {
                    mCommercialImages.add(imageUri!!)
                    val adapter = ImagesAdapter(mCommercialImages)
                    storageViewModel.setCommercialImages(mCommercialImages)
                    requireView().findViewById<RecyclerView>(R.id.commercial_recycler).adapter = adapter
                }

            }
        } else imageUri?.let { requireActivity().contentResolver.delete(it, null, null) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("imageUri", imageUri)
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // The name is JPEG_ followed by a yyyyMMdd_HHmmss timestamp and an underscore.
        // createTempFile adds a unique part and the .jpg suffix.
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir: File? = requireActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM)
        // The Camera folder under the app's DCIM directory must already exist, or createTempFile
        // throws IOException.
        return File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                File(storageDir, "Camera") /* directory */
        ).apply {
            cameraFilePath = "file://${absolutePath}"
        }
    }

    /**
     * Request codes for the storage and certificates sections. They must differ from the literals
     * 2 and 3 used for tax and commercial, or the when in onActivityResult would take only its
     * first matching branch.
     */
    companion object {
        private const val CERTIFICATES_REQUEST_CODE = 1
        private const val STORAGE_REQUEST_CODE = 0
    }
}
