/*
 * Shows a bottom-sheet login dialog whose buttons depend on loginMode: Google sign-in through
 * Firebase, a fixed-credential name login, anonymous or personal entry, and, in the default mode,
 * an auto-scrolling feature carousel. Google sign-in runs through startGoogleSignIn, launcher,
 * handleSignInResult and signInWithCredential; finishSignIn then hands off to completeSignIn,
 * which stores the user in UserCenter and reports through notifyLoginResult. Each login button
 * first passes validateAgreement. A coroutine launched in onViewCreated advances the carousel
 * every 1.5 seconds while isVisible is true and isPaused is false.
 */
package app.deeplink

import app.sticker.ErrorReporter
import app.sticker.KeyboardUtils
import app.sticker.ToastUtils
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import app.sticker.ThreadUtils
import com.calrolin.libs.stickerpackuser.R
import com.calrolin.usercenter.DeviceInfoTracker
import com.calrolin.usercenter.UserCenter
import com.calrolin.usercenter.UserCenterPublisher
import db.AppContext
import storage.KeyValueStore
import sticker.pack.StickerPackManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.config2.ComplianceConfig
import app.config2.StickerConfig
import ob.LoginSheetBinding
import ob.PageItemBinding
import analytics.Analytics
import app.analytics.EventParams
import rh.LoginFeature
import sa.SyncStatusManager
import app.service.ServiceLocator
import v1.ActivityResultHandler
import logging.Logger

/**
 * Call setLoginMode and setPortal before the view is created, because setupViews reads loginMode
 * once and onViewCreated logs portal. loginListener is read afresh at each callback.
 */
class LoginBottomSheet : BottomSheetDialogFragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView. The non-null binding
     * getter throws outside that window, so coroutines and listeners read _binding instead.
     */
    private var _binding: LoginSheetBinding? = null
    private val binding get() = _binding!!

    companion object {
        private const val TAG = "UserLoginDialog"
    }

    /**
     * startGoogleSignIn sets this with compareAndSet, so a second tap is ignored while a Google
     * sign-in is pending; only signFailed clears it.
     */
    private val inSignIn = AtomicBoolean(false)

    private var auth: FirebaseAuth? = null
    private var authResultHandler: ActivityResultHandler? = null

    /**
     * Last page reported by onPageSelected. autoPlayStep computes the next page from it, and both
     * run on the main thread.
     */
    private var currentPage = 0
    /**
     * Assigned in onViewCreated, so onDestroyView wraps cancel in a try in case the view never got
     * that far.
     */
    private lateinit var autoPlayWork: Job
    /**
     * These are atomic because the auto-play loop reads them from a Dispatchers.IO coroutine while
     * lifecycle callbacks and the page callback write them on the main thread.
     */
    private val isVisible = AtomicBoolean(true)
    private val isPaused = AtomicBoolean(false)

    /**
     * 0, or any value other than 1, 2 or 3, selects the carousel layout in setupViews.
     */
    private var loginMode = 0

    private var loginListener: OpenCallback? = null
    /**
     * Sent as the portal parameter of most analytics events; it stays "unknown" unless setPortal
     * runs first.
     */
    private var portal = "unknown"
    /**
     * Provider id of the last sign-in that completeSignIn stored; onDismiss reruns completion only
     * when it equals "none".
     */
    private var signInAccountType: String? = null

    data class PageData(
        val icon: Int,
        val title: String
    )

    /**
     * Feeds the carousel ViewPager2 with one page per PageData entry, bound into a PageViewHolder;
     * other holder types are left unbound.
     */
    class LoginPagerAdapter(private val iconTitleMap: List<PageData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = PageViewHolder(parent)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is PageViewHolder) {
                val item = iconTitleMap[position]
                holder.binding.apply {
                    img.setImageResource(item.icon)
                    title.text = item.title
                }
            }
        }

        override fun getItemCount() = iconTitleMap.size
    }

    /**
     * Inflates R.layout.f without attaching it, because RecyclerView attaches item views itself.
     */
    class PageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.f, parent, false)) {
        val binding: PageItemBinding = PageItemBinding.bind(itemView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        authResultHandler?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (LoginFeature.isEnabled()) {
            setStyle(STYLE_NORMAL, R.style.c)
        }
    }

    /**
     * With the feature on, the window resizes for the keyboard and the sheet opens fully expanded.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (LoginFeature.isEnabled()) {
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            dialog.setOnShowListener {
                // Posted to the main looper so it runs after the show pass, when the bottom-sheet
                // container view can be found; if the lookup or the cast gives null, nothing
                // changes.
                Handler(Looper.getMainLooper()).post {
                    val bottomSheetInner = (dialog as? BottomSheetDialog)?.findViewById<View>(R.id.j) as? FrameLayout
                    bottomSheetInner?.let {
                        // 设置为展开状态
                        BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = LoginSheetBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    /**
     * Clearing isVisible ends the auto-play loop at its next check, and cancel stops it during its
     * delay. The catch covers the case where the lateinit job was never assigned.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        isVisible.set(false)
        isPaused.set(true)
        try {
            autoPlayWork.cancel()
        } catch (e: Exception) {
            Logger.printError(TAG, e)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Logger.debug(TAG, "onDismiss: ")
        // signInAccountType is "none" only after completeSignIn succeeded with that type, so
        // completion runs again. The publisher call below runs on every dismissal, whatever the
        // outcome.
        if (!TextUtils.isEmpty(signInAccountType) && TextUtils.equals(signInAccountType, "none")) {
            finishSignIn("none")
        }
        UserCenterPublisher.onLoggedIn()
    }

    /**
     * Pausing stops carousel page changes while the fragment is not in the foreground; onResume
     * lets them start again.
     */
    override fun onPause() {
        super.onPause()
        isPaused.set(true)
    }

    override fun onResume() {
        super.onResume()
        isPaused.set(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        // The loop sleeps on IO and switches to Main only to move the page. It passes _binding, so
        // a destroyed view gives a null binding and nothing moves. Example with three pages:
        // currentPage 2 wraps to 0 after 1.5 seconds.
        autoPlayWork = lifecycleScope.launch(Dispatchers.IO) {
            while (isVisible.get()) {
                delay(1500)
                // 拖动或页面暂停时不自动翻页
                if (!isPaused.get()) {
                    withContext(Dispatchers.Main) {
                        autoPlayStep(_binding, currentPage)
                    }
                }
            }
        }

        Analytics.logEvent("Login_Dlg_Show", mapOf("portal" to portal))
    }

    /**
     * Sets the layout for loginMode and wires the buttons. It must run after onCreateView because
     * it reads _binding; with no binding, only FirebaseAuth is fetched.
     */
    private fun setupViews() {
        _binding?.apply {

            // 根据登录模式决定页面内容
            when (loginMode) {
                // Mode 1 has no carousel; it shows the personal button and, when name login is
                // enabled, nameBtn.
                1 -> {
                    viewPager.visibility = View.GONE
                    dotContainer.visibility = View.GONE
                    requestPermission.visibility = View.VISIBLE
                    personalBtn.visibility = View.VISIBLE
                    personalBtn.setOnClickListener {
                        onPersonalClick()
                    }
                    nameBtn.visibility =
                        if (ServiceLocator.get(StickerConfig::class.java).isNameLoginEnabled()) View.VISIBLE else View.GONE
                    nameBtn2.visibility = View.GONE
                }

                // Modes 2 and 3 add the anonymous gotoYoutube button when ComplianceConfig allows
                // it and use nameBtn2 instead of nameBtn; mode 3 also hides personalBtn.
                2 -> {
                    viewPager.visibility = View.GONE
                    dotContainer.visibility = View.GONE
                    requestPermission.visibility = View.VISIBLE
                    personalBtn.visibility = View.VISIBLE
                    if (ComplianceConfig.instance.isAnonymousEnabled()) {
                        gotoYoutube.visibility = View.VISIBLE
                    }
                    personalBtn.setOnClickListener {
                        onPersonalAltClick()
                    }
                    gotoYoutube.setOnClickListener {
                        onAnonymousBtnClick()
                    }
                    nameBtn.visibility = View.GONE
                    nameBtn2.visibility =
                        if (ServiceLocator.get(StickerConfig::class.java).isNameLoginEnabled()) View.VISIBLE else View.GONE
                }

                3 -> {
                    viewPager.visibility = View.GONE
                    dotContainer.visibility = View.GONE
                    requestPermission.visibility = View.VISIBLE
                    personalBtn.visibility = View.GONE
                    if (ComplianceConfig.instance.isAnonymousEnabled()) {
                        gotoYoutube.visibility = View.VISIBLE
                    }
                    personalBtn.setOnClickListener {
                        onPersonalOptionClick()
                    }
                    gotoYoutube.setOnClickListener {
                        onAnonymousOptionClick()
                    }
                    nameBtn.visibility = View.GONE
                    nameBtn2.visibility =
                        if (ServiceLocator.get(StickerConfig::class.java).isNameLoginEnabled()) View.VISIBLE else View.GONE
                }

                else -> {
                    // 默认模式：显示功能介绍轮播
                    val pageDataList = listOf(
                        PageData(R.drawable.c, getString(R.string.n)),
                        PageData(R.drawable.d, getString(R.string.o)),
                        PageData(R.drawable.e, getString(R.string.p))
                    )

                    // Only this branch sets an adapter, so in modes 1 to 3 autoPlayStep sees an
                    // item count of 0.
                    val adapter = LoginPagerAdapter(pageDataList)
                    viewPager.adapter = adapter
                    viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                        override fun onPageScrollStateChanged(state: Int) {
                            super.onPageScrollStateChanged(state)
                            // Auto-play pauses while the user drags or a scroll settles, and
                            // resumes at idle. Its own smooth setCurrentItem also passes through
                            // the settling state.
                            isPaused.set(state == ViewPager2.SCROLL_STATE_DRAGGING || state == ViewPager2.SCROLL_STATE_SETTLING)
                        }

                        // Keeps the dots and currentPage in step with whichever page became
                        // current, whether by swipe or by auto-play.
                        override fun onPageSelected(position: Int) {
                            super.onPageSelected(position)
                            updatePageIndicator(position)
                            currentPage = position
                        }
                    })

                    nameBtn.visibility =
                        if (ServiceLocator.get(StickerConfig::class.java).isNameLoginEnabled()) View.VISIBLE else View.GONE
                    nameBtn2.visibility = View.GONE
                }
            }

            // The agreement box tracks its checked state through isSelected, which
            // validateAgreement reads.
            checkBox.setOnClickListener {
                // 切换选中状态
                checkBox.isSelected = !checkBox.isSelected
            }

            // 设置服务协议文本和跳转
            agreementContent.text = Html.fromHtml(getString(R.string.q))

            // LinkMovementMethod makes the links in the HTML text clickable; without it, taps on
            // them do nothing.
            agreementContent.movementMethod = LinkMovementMethod.getInstance()

            // 设置默认勾选协议
            checkBox.isSelected = true

            // 为各个登录按钮设置点击监听器
            googleBtn.setOnClickListener { startGoogleSignIn() }
            // Both branches run startNameSignIn; the feature flag only adds the click event.
            signInBtn.setOnClickListener {
                if (LoginFeature.isEnabled()) {
                    Analytics.logSimpleEvent("Login_Name_SignIn_Click")
                    startNameSignIn()
                } else {
                    startNameSignIn()
                }
            }
            // With the feature on, this logs in anonymously and reports onCount(2). Otherwise it
            // goes through finishSignIn with type "none", where completeSignIn skips the
            // Login_Succ event.
            anonymousBtn.setOnClickListener {
                if (LoginFeature.isEnabled()) {
                    Analytics.logEvent("Login_Name_Anonymous_Click", mapOf("portal" to portal))
                    UserCenter.getInstance().loginAnonymous()
                    loginListener?.onCount(2)
                    dismissAllowingStateLoss()
                } else {
                    finishSignIn("none")
                }
            }

            // 切换到用户名登录
            nameBtn.setOnClickListener {
                // Both name buttons show the name-login form only once the agreement is accepted.
                if (!validateAgreement()) return@setOnClickListener
                loginContainer.visibility = View.GONE
                testerContainer.visibility = View.VISIBLE
                trackLoginModeClick("Name")
            }

            nameBtn2.setOnClickListener {
                if (!validateAgreement()) return@setOnClickListener
                loginContainer.visibility = View.GONE
                testerContainer.visibility = View.VISIBLE
                trackLoginModeClick("Name")
            }

            // 切回登录方式选择
            switchAccount.setOnClickListener {
                if (LoginFeature.isEnabled()) {
                    // The keyboard is hidden before the agreement check, so it closes even when
                    // the switch is refused.
                    KeyboardUtils.hide(requireContext(), listOf(password))
                }
                if (!validateAgreement()) return@setOnClickListener
                loginContainer.visibility = View.VISIBLE
                testerContainer.visibility = View.GONE
            }

            // The `password` field holds the username in startNameSignIn, and focus swaps its
            // frame background. The view and isAdded check skips the change once the fragment is
            // detached.
            password.setOnFocusChangeListener { _, hasFocus ->
                if (this@LoginBottomSheet.view != null && isAdded) {
                    logins.setBackgroundResource(if (hasFocus) R.drawable.b else R.drawable.a)
                }
            }

            passwordInput.setOnFocusChangeListener { _, hasFocus ->
                if (this@LoginBottomSheet.view != null && isAdded) {
                    passwords.setBackgroundResource(if (hasFocus) R.drawable.b else R.drawable.a)
                }
            }
        }

        // Fetched here, after the view setup, and dereferenced with !! in the Google flow, so that
        // flow relies on setupViews having run.
        auth = FirebaseAuth.getInstance()
    }

    /**
     * Marks dot i selected only when i equals the page; for example, page 1 with three dots
     * selects the middle dot. Dots beyond the page count stay unselected.
     */
    private fun updatePageIndicator(currentActivePosition: Int) {
        _binding?.let { binding ->
            val indicatorLayout = binding.dotContainer
            for (i in 0 until indicatorLayout.childCount) {
                indicatorLayout.getChildAt(i).isSelected = (i == currentActivePosition)
            }
        }
    }

    /**
     * After the agreement check and the inSignIn guard, shows progress, builds options requesting
     * an ID token (client id from R.string.f), email and profile, and launches the Google sign-in
     * intent. handleSignInResult takes over when it returns.
     */
    private fun startGoogleSignIn() {
        if (!validateAgreement()) return
        if (!inSignIn.compareAndSet(false, true)) return
        Analytics.logEvent("Login_Start", mapOf("portal" to "google"))
        loginListener?.onCount(1)
        trackLoginModeClick("GG")
        try {
            loginStartTime = System.currentTimeMillis()
            showProgress(getString(R.string.k))
            val googleSignInOptions: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.f))
                .requestEmail()
                .requestProfile()
                .build()
            val signInIntent: Intent = GoogleSignIn.getClient(requireActivity(), googleSignInOptions).signInIntent
            launcher.launch(signInIntent)
        } catch (th: Throwable) {
            Analytics.logEvent("Login_Fail", mapOf("portal" to portal))
            ToastUtils.showShortRes(AppContext.get(), R.string.l)
            hideProgress()
            ErrorReporter.report(th)
        }
    }

    /**
     * Returns whether the agreement box is selected. When it is not, shows a toast and pulses the
     * box from scale 1 to 1.8 and back, 250 ms per run repeated 5 times (six runs, 1.5 s). A null
     * binding or any exception counts as accepted and returns true.
     */
    private fun validateAgreement(): Boolean {
        return runCatching {
            _binding?.let { binding ->
                if (!binding.checkBox.isSelected) {
                    ToastUtils.showShort(AppContext.get(), getString(R.string.r))
                    ValueAnimator.ofFloat(1f, 1.8f, 1f).apply {
                        duration = 250
                        repeatCount = 5
                        addUpdateListener { valueAnimator ->
                            val scale = valueAnimator.animatedValue as Float
                            binding.checkBox.scaleX = scale
                            binding.checkBox.scaleY = scale
                            binding.checkBox.alpha = scale
                        }
                        start()
                    }
                }
                binding.checkBox.isSelected
            } ?: true
        }.getOrNull() ?: true
    }

    /**
     * Registered as a property initializer so it exists before the fragment is created, as the
     * Activity Result API requires. The result is handled even when sign-in was cancelled.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleSignInResult(result.data)
    }

    private fun handleSignInResult(completedTask: Intent?) {
        try {
            // getResult throws ApiException when Google sign-in failed or was cancelled, and the
            // catch routes that to signFailed.
            val account = GoogleSignIn.getSignedInAccountFromIntent(
                completedTask
            ).getResult(ApiException::class.java)
            // The current Firebase user, if any, is passed on so the Google credential is linked
            // to it rather than signed in separately.
            val credential = GoogleAuthProvider.getCredential(account?.idToken, null)
            signInWithCredential(auth!!.currentUser, credential, "google")
        } catch (e: Exception) {
            Logger.error(TAG, "authWithGoogle: ", e)
            signFailed(e)
        }
    }

    private var loginStartTime = 0L

    /**
     * Both progress helpers post to Main through lifecycleScope, so completeSignIn can call them
     * from whatever thread ThreadUtils.execute uses. While progress shows, the dialog cannot be
     * cancelled.
     */
    private fun showProgress(message: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            setCancelable(false)
            _binding?.progress?.visibility = View.VISIBLE
        }
    }

    private fun hideProgress() {
        lifecycleScope.launch(Dispatchers.Main) {
            setCancelable(true)
            _binding?.progress?.visibility = View.GONE
        }
    }

    /**
     * Reads the username from the `password` field and the password from `passwordInput`. The
     * fixed Tester credentials always create a local user through UserCenter and notify success.
     * With the feature on, any other non-blank pair logs in anonymously instead.
     */
    private fun startNameSignIn() {
        if (!validateAgreement()) return
        if (LoginFeature.isEnabled()) {
            val username = binding.password.text.toString()
            val password = binding.passwordInput.text.toString()

            // 检查测试账户
            if (TextUtils.equals(username, "Tester") && TextUtils.equals(password, "test_password")) {
                // 测试账户直接登录成功
                Analytics.logSimpleEvent("Login_Name_Succ")
                UserCenter.getInstance().setUser(
                    true,
                    UserCenter.getInstance().createUser(
                        UserCenter.getInstance().getUserId(),
                        "Tester",
                        "Test",
                        null
                    )
                )
                ToastUtils.showShortRes(AppContext.get(), R.string.m)
                notifyLoginResult(true)
                dismissAllowingStateLoss()
            } else if (!username.isBlank() && !password.isBlank()) {
                // 用户名和密码都非空时按匿名用户进入
                UserCenter.getInstance().loginAnonymous()
                Analytics.logSimpleEvent("Login_Name_Succ")
                loginListener?.onCount(2)
                dismissAllowingStateLoss()
            } else {
                // Pair is a data class, so these branches compare by value. (false, true) means
                // only the password is blank, (true, false) means only the username is blank, and
                // both blank shows nothing.
                val errorResult = Pair(username.isBlank(), password.isBlank())
                when (errorResult) {
                    Pair(true, true) -> {}
                    Pair(false, true) -> {
                        ToastUtils.showShortRes(AppContext.get(), R.string.u)
                    }

                    Pair(true, false) -> {
                        ToastUtils.showShortRes(AppContext.get(), R.string.t)
                    }
                }
            }
        } else {
            // 只允许测试账户登录
            val username = binding.password.text.toString()
            val password = binding.passwordInput.text.toString()

            if (TextUtils.equals(username, "Tester") && TextUtils.equals(password, "test_password")) {
                // 测试账户直接登录成功
                UserCenter.getInstance().setUser(
                    true,
                    UserCenter.getInstance().createUser(
                        UserCenter.getInstance().getUserId(),
                        "Tester",
                        "Test",
                        null
                    )
                )
                ToastUtils.showShortRes(AppContext.get(), R.string.m)
                notifyLoginResult(true)
                dismissAllowingStateLoss()
            } else {
                // With the feature off, anything but the fixed credentials shows the failure
                // toast.
                ToastUtils.showShortRes(AppContext.get(), R.string.j)
            }
        }
    }

    /**
     * Links the credential to firebaseUser when one is given, and otherwise signs in with it. A
     * failed link retries once as a plain sign-in with firebaseUser null; a failed plain sign-in
     * or a null credential goes to signFailed.
     */
    private fun signInWithCredential(
        firebaseUser: FirebaseUser?,
        authCredential: AuthCredential?,
        accountType: String
    ) {
        Logger.debug(TAG, "signInWithCredential: $accountType")
        if (authCredential != null) {
            val task =
                firebaseUser?.linkWithCredential(authCredential) ?: auth!!.signInWithCredential(authCredential)
            // Task listeners added without an executor run on the main thread.
            task.addOnCompleteListener { task2 ->
                if (!task2.isSuccessful) {
                    Logger.warn(TAG, "signInWithCredential:failure", task2.exception)
                    if (firebaseUser != null) {
                        // 关联失败时改为直接登录
                        signInWithCredential(null, authCredential, accountType)
                        return@addOnCompleteListener
                    }
                    signFailed(task2.exception)
                    return@addOnCompleteListener
                }
                Logger.debug(TAG, "signInWithCredential:success ")
                ToastUtils.showShortRes(AppContext.get(), R.string.m)
                val authResult = task2.result
                if (authResult != null) {
                    val nowUser = authResult.user
                    if (nowUser != null) {
                        val userName = nowUser.displayName
                        if (userName == null || userName.isBlank()) {
                            // 用户没有昵称时取对应登录方式的昵称和头像
                            nowUser.providerData.forEach { userInfo ->
                                val providerId = userInfo.providerId
                                // startsWith lets accountType "google" match Firebase's
                                // "google.com" provider id.
                                if (providerId.startsWith(accountType)) {
                                    val displayName = userInfo.displayName
                                    if (!(displayName == null || displayName.isBlank())) {
                                        // updateProfile runs asynchronously and finishSignIn does
                                        // not wait for it. completeSignIn reads the provider name
                                        // again, so it does not depend on this update finishing.
                                        nowUser.updateProfile(
                                            UserProfileChangeRequest.Builder()
                                                .setDisplayName(userInfo.displayName)
                                                .setPhotoUri(userInfo.photoUrl)
                                                .build()
                                        ).addOnCompleteListener {
                                            Logger.debug(TAG, "onComplete: ")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                finishSignIn(accountType)
            }
            return
        }
        signFailed(Exception("no credential"))
    }

    /**
     * Resets the UI and the inSignIn guard so the user can retry. It runs on Main through
     * lifecycleScope, so nothing happens once the lifecycle is destroyed.
     */
    private fun signFailed(exception: Exception?) {
        lifecycleScope.launch(Dispatchers.Main) {
            Logger.debug(TAG, "signFailed: ")
            hideProgress()
            Analytics.logEvent("Login_Fail", mapOf("portal" to portal))
            ToastUtils.showShortRes(AppContext.get(), R.string.j)
            inSignIn.set(false)
            exception?.let { ErrorReporter.report(it) }
        }
    }

    /**
     * Hands completion to ThreadUtils.execute; the UI work inside completeSignIn is posted back to
     * Main.
     */
    private fun finishSignIn(type: String) {
        Logger.debug(TAG, "signFinish: ")
        ThreadUtils.execute { completeSignIn(type) }
    }

    /**
     * A null or anonymous Firebase user counts as failure. Otherwise a blank display name is
     * replaced, together with the photo, by the first provider entry whose id starts with
     * providerId and has a name; for example, providerId "google" picks the "google.com" entry.
     */
    private fun completeSignIn(providerId: String) {
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null && !user.isAnonymous) {
            var displayName = user.displayName
            var photoUrl = if (user.photoUrl != null) user.photoUrl.toString() else null
            if (displayName == null || displayName.isBlank()) {
                // 用户没有昵称时取对应登录方式的昵称和头像
                for (userInfo in user.providerData) {
                    if (userInfo.providerId.startsWith(providerId) && !TextUtils.isEmpty(userInfo.displayName)) {
                        displayName = userInfo.displayName
                        photoUrl = if (userInfo.photoUrl != null) userInfo.photoUrl.toString() else null
                        break
                    }
                }
            }
            // Resets "join_group" before the new user is set, then gives the Firebase uid to
            // UserCenter and DeviceInfoTracker and syncs device info, forwarding result tags
            // through ResultCallback.
            KeyValueStore.getInstance().put("join_group", false)
            UserCenter.getInstance().setUser(
                true,
                UserCenter.getInstance().createUser(user.uid, displayName, providerId, photoUrl)
            )
            UserCenter.getInstance().onUserChanged()
            DeviceInfoTracker.setUid(user.uid)
            UserCenter.getInstance().syncDeviceInfoWithListener(true, ResultCallback(this))
            if (providerId != "none") {
                Analytics.logEvent("Login_Succ", mapOf("portal" to portal))
            }
            notifyLoginResult(true)
            SyncStatusManager.instance.reset()
            // Stored for onDismiss, which reruns completion when this is "none".
            signInAccountType = providerId
        } else {
            Analytics.logEvent("Login_Fail", mapOf("portal" to portal))
            notifyLoginResult(false)
        }
        // Progress is hidden and the sheet dismissed on both outcomes.
        hideProgress()
        lifecycleScope.launch(Dispatchers.Main) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * 通知登录结果
     */
    private fun notifyLoginResult(isSuccess: Boolean) {
        // Tells StickerPackManager and the listener's onFlag the outcome on both paths. Only
        // success also sends onPath("UPDATE_USER_INFO"), the same onPath that ResultCallback uses
        // for sync result tags.
        StickerPackManager.onLoginResult(isSuccess)

        loginListener?.onFlag(isSuccess)

        // 登录成功时通知更新用户信息
        if (isSuccess) {
            loginListener?.onPath("UPDATE_USER_INFO")
        }
    }

    /**
     * Logs the chosen method as Login_Dlg_Mode_Click, such as "GG" for Google, "Name", "Personal"
     * or "Anonymous".
     */
    private fun trackLoginModeClick(loginModeType: String) {
        Analytics.logEventParams(
            "Login_Dlg_Mode_Click",
            EventParams.of(loginModeType)
        )
    }

    /**
     * The personal handlers report onCount(3), and the anonymous ones log in anonymously and
     * report onCount(2); each logs its events and dismisses the sheet.
     */
    private fun onPersonalClick() {
        Analytics.logEvent("Login_Dlg_Personal_Click", mapOf("portal" to portal))
        loginListener?.onCount(3)
        trackLoginModeClick("Personal")
        dismissAllowingStateLoss()
    }

    private fun onPersonalAltClick() {
        Analytics.logEvent("Login_Dlg_Personal_Click", mapOf("portal" to portal))
        loginListener?.onCount(3)
        trackLoginModeClick("Personal")
        dismissAllowingStateLoss()
    }

    private fun onAnonymousBtnClick() {
        Analytics.logEvent("Login_Dlg_Anonymous_Click", mapOf("portal" to portal))
        UserCenter.getInstance().loginAnonymous()
        loginListener?.onCount(2)
        trackLoginModeClick("Anonymous")
        dismissAllowingStateLoss()
    }

    private fun onPersonalOptionClick() {
        Analytics.logEvent("Login_Dlg_Personal_Click", mapOf("portal" to portal))
        loginListener?.onCount(3)
        trackLoginModeClick("Personal")
        dismissAllowingStateLoss()
    }

    private fun onAnonymousOptionClick() {
        Analytics.logEvent("Login_Dlg_Anonymous_Click", mapOf("portal" to portal))
        UserCenter.getInstance().loginAnonymous()
        loginListener?.onCount(2)
        trackLoginModeClick("Anonymous")
        dismissAllowingStateLoss()
    }

    /**
     * Public so ResultCallback can read the current listener when a sync result arrives.
     */
    fun getLoginListener(): OpenCallback? {
        return loginListener
    }

    fun setLoginMode(mode: Int) {
        loginMode = mode
    }

    fun setLoginListener(listener: OpenCallback?) {
        loginListener = listener
    }

    fun setPortal(portal: String) {
        this.portal = portal
    }

    /**
     * Overrides the theme DialogFragment uses for the dialog and returns R.style.a for every
     * instance.
     */
    override fun getTheme(): Int {
        return R.style.a
    }
}
