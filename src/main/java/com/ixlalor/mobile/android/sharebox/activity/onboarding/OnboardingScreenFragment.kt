/*
 * Shows one onboarding page. newInstance packs an image resource, a title resource, the subtitle
 * text and a layout flag into the arguments bundle. onViewCreated reads them back to fill the view
 * binding. The binding exists only between onCreateView and onDestroyView. The flag chooses
 * between two image slots: the standalone welcome image, or the main image inside its container.
 */
package com.ixlalor.mobile.android.sharebox.activity.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.ixlalor.mobile.android.sharebox.databinding.FragmentOnboardingScreenBinding

class OnboardingScreenFragment : Fragment() {
    companion object {

        private const val KEY_PICTURE = "KEY_PICTURE"
        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_SUBTITLE = "KEY_SUBTITLE"
        private const val KEY_DISABLE_CIRCLES = "KEY_DISABLE_CIRCLES"

        /**
         * disableCircles defaults to false, so callers get the main image in its container unless
         * they ask for the welcome image.
         */
        fun newInstance(
            @DrawableRes picture: Int,
            @StringRes title: Int,
            subtitle: String,
            disableCircles: Boolean = false
        ): OnboardingScreenFragment {
            return OnboardingScreenFragment().apply {
                arguments = bundleOf(
                    KEY_PICTURE to picture,
                    KEY_TITLE to title,
                    KEY_SUBTITLE to subtitle,
                    KEY_DISABLE_CIRCLES to disableCircles,
                )
            }
        }
    }

    private var _binding: FragmentOnboardingScreenBinding? = null
    /**
     * This throws NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentOnboardingScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding means the fragment keeps no reference to a destroyed view, since
        // the fragment can outlive its view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments nothing is filled, and the layout keeps its own default texts and
        // images.
        arguments?.let {
            // The title is read as a string resource id, while the subtitle is taken as plain
            // text.
            binding.textViewTitle.setText(it.getInt(KEY_TITLE))
            binding.textViewSubtitle.text = it.getString(KEY_SUBTITLE)

            // A missing key reads as false, the same as the newInstance default. For example, true
            // hides containerImageViewMain and puts the picture in imageViewWelcome; false shows
            // the container and puts it in imageViewMain.
            if (it.getBoolean(KEY_DISABLE_CIRCLES)) {
                binding.containerImageViewMain.isVisible = false
                binding.imageViewWelcome.isVisible = true
                binding.imageViewWelcome.setImageResource(it.getInt(KEY_PICTURE))
            } else {
                binding.containerImageViewMain.isVisible = true
                binding.imageViewMain.isVisible = true
                binding.imageViewMain.setImageResource(it.getInt(KEY_PICTURE))
            }
        }
    }
}
