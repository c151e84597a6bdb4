/*
 * Runs the interactive product screen. It gets an InteractiveViewModel through a factory, shows a
 * progress bar while that model is loading, and puts the product fragment in R.id.frame. onCreate
 * creates the view model first, because the observer, the back stack listener and every delegate
 * read it. ProductDelegateSetup then wires banner, items, notices, load failure, toasts and
 * clicks. Activity results and saved state go through an ActivityResultDelegate that onCreate
 * builds.
 */
package kr.co.sysavan.pinkfongid.membership.ui.interactive

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.injection.MembershipInjection
import kr.co.sysavan.pinkfongid.membership.ui.BaseProductActivity
import kr.co.sysavan.pinkfongid.membership.ui.ProductActivityHost
import kr.co.sysavan.pinkfongid.membership.ui.ViewModelFactory
import kr.co.sysavan.pinkfongid.membership.ui.delegate.ActivityResultDelegate
import kr.co.sysavan.pinkfongid.membership.ui.delegate.ProductDelegateHost
import kr.co.sysavan.pinkfongid.membership.ui.delegate.ProductDelegateSetup
import kr.co.sysavan.pinkfongid.membership.ui.delegate.ProductViewModelDelegate

class ProductActivity : BaseProductActivity(), ProductActivityHost {

    private lateinit var viewModel: InteractiveViewModel
    private lateinit var activityResultDelegate: ActivityResultDelegate
    private lateinit var progressBar: ProgressBar

    /**
     * A new instance is built for every activity object; after a restore it is not added, because
     * the fragment manager already holds the tagged one.
     */
    private val productFragment: Fragment = ProductFragment.newInstance()
    /**
     * Created only on the first addHiddenFragment call.
     */
    private val hiddenFragment: Fragment by lazy {
        ProductInfo.newInstance()
    }

    // its getter is named apart from getLayoutId() below, which has the same JVM signature
    private val layoutId: Int
        @JvmName("layoutRes") get() = R.layout.activity_product

    private fun observeViewModel() {
        // Observed with the activity as lifecycle owner; true shows the bar, and false hides it
        // without keeping its layout space.
        viewModel.loading.observe(this) { loading ->
            progressBar.visibility = when (loading) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }
    }

    private fun bindProgressBar() {
        // Must run before observeViewModel, whose observer writes to this field.
        progressBar = findViewById(R.id.progress)
    }

    private fun showProductFragment() {
        supportFragmentManager.apply {
            // Reload data whenever the product fragment is back on top of the stack
            addOnBackStackChangedListener {
                // Reads whichever fragment now fills the frame; e.g. pressing Back on the hidden
                // fragment puts ProductFragment back and triggers reload.
                val fragment = findFragmentById(R.id.frame)
                if (fragment != null && fragment is ProductFragment) {
                    viewModel.reload()
                }
            }
        }
        // Added without a back stack entry, so Back from the product fragment leaves the activity.
        // A restored activity gets its product fragment back from the fragment manager.
        if (supportFragmentManager.findFragmentByTag("product_fragment") == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.frame, productFragment, "product_fragment")
                .commit()
        }
    }

    override fun addHiddenFragment() {
        // Replace plus addToBackStack lets Back pop this step, bringing the product fragment back
        // and firing the listener above.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame, hiddenFragment, "hidden_fragment")
            .addToBackStack(null)
            .commit()
    }

    override fun getLayoutId(): Int = layoutId

    private fun initViewModel() {
        val productUseCase = MembershipInjection.productApi(applicationContext)
        val dependencies = ProductDependencies()
        // The provider returns the same model after configuration changes; the factory is used
        // only when none exists yet.
        viewModel = ViewModelProvider(
            this,
            ViewModelFactory(productUseCase, dependencies)
        ).get(InteractiveViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        initViewModel()
        bindProgressBar()
        observeViewModel()
        showProductFragment()
        
        // Built after initViewModel, since the delegates need the live view model.
        val host = ProductDelegateHost(this, viewModel)
        val setup = ProductDelegateSetup(host)
        
        setup.setupBanner()
        setup.setupProductItems()
        setup.setupNotices()
        setup.setupLoadFailure()
        setup.setupToastTexts()
        setup.setupToastResIds()
        setup.setupClicks()
        
        val viewModelDelegate = ProductViewModelDelegate(viewModel)
        activityResultDelegate = ActivityResultDelegate(viewModelDelegate)
        // Pairs with saveState in onSaveInstanceState; savedInstanceState is null on a first
        // launch.
        activityResultDelegate.restore(this, savedInstanceState)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        
        activityResultDelegate.handleActivityResult(
            this,
            requestCode,
            resultCode,
            data
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after super, adding the delegate's state to the same bundle that restore later
        // reads.
        activityResultDelegate.saveState(outState)
    }
}
