/*
 * Shows the app catalog as a list and acts as the presenter's view, with the presenter built over
 * a repository that combines the local and network sources. Each constructor runs init, which
 * reads XML attributes, builds the presenter and adapter, and installs the layout manager and
 * spacing. Attaching to a window attaches the presenter, and detaching detaches it. Results come
 * in through the AppsContract.View methods setApps, setLoading and setError. App clicks and retry
 * presses from the rows come back here and are forwarded to the presenter.
 */
package com.gardevia.appslist.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.TypedValue
import com.gardevia.appslist.R
import com.gardevia.appslist.model.AppItem
import com.gardevia.appslist.contract.AppClickListener
import com.gardevia.appslist.contract.AppsContract
import com.gardevia.appslist.contract.AppsRefresher
import com.gardevia.appslist.util.AppLauncher
import com.gardevia.appslist.repository.AppsDataSource
import com.gardevia.appslist.repository.AppsRepository
import com.gardevia.appslist.repository.local.LocalAppsRepository
import com.gardevia.appslist.repository.network.NetworkAppsRepository

class AppsView : RecyclerView, AppClickListener, AppsContract.View,
        AppsRefresher {

    private var presenter: AppsContract.Presenter? = null
    private var adapter: AppsAdapter? = null
    private var textColor = Color.BLACK
    /**
     * The theme's selectable item background, resolved from its attribute to a drawable id.
     */
    private var backgroundRes = TypedValue().also { context.theme.resolveAttribute(android.R.attr.selectableItemBackground, it, true) }.resourceId
    // Пакет текущего приложения. Мы не будем показывать себя в списке :)
    private var packageName = ""
    /**
     * Read from av_scrollable with a default of false; the layout manager consults it for vertical
     * scrolling.
     */
    private var scrollEnabled = false

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int)
            : super(context, attributeSet, defStyle) {
        init(attributeSet)
    }

    private fun init(attrs: AttributeSet?) {
        // Attributes are read first so that the text color and background they set reach the
        // adapter below.
        readAttributes(attrs)

        val source: AppsDataSource = AppsRepository.getInstance(
                LocalAppsRepository.getOrCreate(context),
                NetworkAppsRepository.getOrCreate(context))
        presenter = AppsPresenter(this, source)

        val items: ArrayList<AppItem> = ArrayList()
        adapter = AppsAdapter(items, this, this)
        adapter?.setBackgroundRes(backgroundRes)
        adapter?.setTextColor(textColor)

        setLinearOrientation()

        setAdapter(adapter)
        // Passes 12 dp, converted to pixels, as the decoration's bottom space.
        addItemDecoration(SpacingDecoration(mBottomSpace = dpToPx(12)))
    }

    override fun canScrollVertically(direction: Int): Boolean {
        return false
    }

    /**
     * Converts with the system display density and truncates the fraction, so 12 dp at density 2.0
     * gives 24 px; any failure yields 0.
     */
    private fun dpToPx(dp: Int): Int {
        return try {
            val r = Resources.getSystem()
            (dp.toFloat() * r.displayMetrics.density).toInt()
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Without an AttributeSet nothing is read, so the defaults stay: black text, the theme
     * background and an empty package name.
     */
    private fun readAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val array = context.theme.obtainStyledAttributes(attrs, R.styleable.AppsView, 0, 0)
            try {
                textColor = array.getColor(R.styleable.AppsView_av_textColor, Color.BLACK)
                // The theme background resolved in the field initializer is the fallback when
                // av_appBackground is absent.
                backgroundRes = array.getResourceId(R.styleable.AppsView_av_appBackground,
                        backgroundRes)
                val pckgName = context.applicationInfo.packageName
                scrollEnabled = array.getBoolean(R.styleable.AppsView_av_scrollable, false)
                if (pckgName != null) {
                    packageName = pckgName
                }
            } finally {
                array.recycle()
            }
        }
    }

    private fun setLinearOrientation(orientation: Int = VERTICAL) {
        // Subclasses LinearLayoutManager so that vertical scrolling can be switched by
        // scrollEnabled; horizontal scrolling is not overridden.
        layoutManager = object : LinearLayoutManager(context, orientation, false) {
            override fun canScrollVertically(): Boolean {
                return scrollEnabled
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The ignore list holds only this app's package name, the same list that refresh sends.
        presenter?.attach(this, arrayListOf(packageName))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The presenter drops the view, so a result that arrives later reaches no detached view.
        presenter?.detach()
    }

    fun setTypeface(typeface: Typeface) {
        adapter?.setTypeface(typeface)
    }

    /**
     * Jumps without animation to the first row.
     */
    fun scrollToTop() {
        scrollToPosition(0)
    }

    fun setTextSize(size: Float) {

    }

    private fun getApps() {
        // Requests again with the same one-item ignore list used on attach.
        presenter?.loadApps(arrayListOf(packageName))
    }

    /**
     * При нажатии на приложение из списка - передаём позицию в presenter
     * для обработки этого нажатия
     */

    override fun onAppClick(position: Int) {
        presenter?.onAppClicked(position)
    }

    /**
     * Метод для обновления отображаемых данных; список в адаптере меняется в потоке UI.
     */

    override fun setApps(apps: ArrayList<AppItem>) {
        post {
            adapter?.setItems(apps)
        }
    }

    /**
     * Открывает приложение с пакетом [packageName].
     */

    override fun openApp(packageName: String) {
        AppLauncher.launch(context, packageName)
    }

    /**
     * Показывает или скрывает индикатор загрузки приложений.
     */

    override fun setLoading(loading: Boolean) {
        // Forwards straight to the adapter, which shows or hides the footer row.
        adapter?.setLoading(loading)
    }

    /**
     * Показывает сообщение об ошибке загрузки с кнопкой, при нажатии на которую вызывается
     * повторная попытка загрузить приложения.
     */

    override fun setError(message: String) {
        adapter?.showError()
    }

    /**
     * Вызывается при нажатии на кнопку повтора и заново запрашивает приложения.
     */

    override fun refresh() {
        getApps()
    }
}
