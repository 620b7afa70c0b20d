/*
 * Moves and shrinks a circular avatar as the app bar it depends on collapses. The coordinator
 * links the avatar to any AppBarLayout through layoutDependsOn and then calls
 * onDependentViewChanged on each change to that bar. That method first caches the starting
 * geometry through initOffsets. It then turns how far the bar's bottom has risen into one ratio,
 * which drives both the position and the size.
 */
package com.albeno.ar.frag.discover

import android.annotation.SuppressLint
import android.content.Context
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.mitazo.ar.R
import com.albeno.ar.util.StatusBarUtil
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 头图的缩放和位置平移效果
 *
 */
class AvatarImageBehavior1 @SuppressLint("PrivateResource") constructor(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<CircleImageView>(context, attrs) {
    private val tag = AvatarImageBehavior1::class.java.getSimpleName()

    //final size
    private val minAvatarSize: Float

    //滑动距离
    private var scrollDistance: Int = 0
    private var initialBottom: Int = 0
    //头像开始时的大小
    private var avatarSize: Float = 0.toFloat()
    //头像 开始 的 x , y坐标
    private var avatarStartX: Int = 0
    private var avatarStartY: Int = 0

    private val statusBarHeight: Int
    private val halfActionBarHeight: Int
    private val horizontalMargin: Int

    init {
        // 32dp converted to pixels for the screen density; this is the avatar's width at full
        // collapse.
        minAvatarSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, context.resources.displayMetrics)
        statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
        halfActionBarHeight = context.resources.getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) / 2
        horizontalMargin = context.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
    }

    override fun layoutDependsOn(parent: CoordinatorLayout?, child: CircleImageView?, dependency: View?): Boolean {
        return dependency is AppBarLayout
    }

    /**
     * 根据被依赖视图的状态变化，重新调整依赖视图
     */
    override fun onDependentViewChanged(parent: CoordinatorLayout?, child: CircleImageView?, dependency: View?): Boolean {
        // 初始化 对应配置数据
        initOffsets(child, dependency)
        val actionBarChange = initialBottom - dependency!!.getBottom()

        // Fraction of the collapse done: initialBottom 600, current bottom 450 and scrollDistance
        // 300 give 0.5.
        val scrollRatio = actionBarChange * 1f / (scrollDistance * 1f)
        val minAvatarOverlapScroll = initialBottom.toFloat() - avatarStartY - halfActionBarHeight / 2 - minAvatarSize / 2 - statusBarHeight / 2
        val maxOverlap = scrollDistance - minAvatarOverlapScroll

        val offsetY = maxOverlap * scrollRatio
        // At ratio 1 the right edge lands one horizontalMargin inside the bar's right edge,
        // because avatarStartX is width/2 - avatarSize/2.
        val offsetX = (avatarStartX + avatarSize - horizontalMargin - minAvatarSize) * scrollRatio

        //设置位置x值
        child!!.setX(offsetX + avatarStartX)
        child.setY(avatarStartY - offsetY)
        //改变头像大小
        val size = avatarSize - scrollRatio * (avatarSize - minAvatarSize)

        // The size set here falls linearly from avatarSize at ratio 0 to minAvatarSize at ratio 1:
        // 200 and 96 px at ratio 0.5 give 148.
        val params = child.getLayoutParams() as CoordinatorLayout.LayoutParams
        params.width = size.toInt()
        // Height copies width so the circle stays square.
        params.height = params.width
        child.setLayoutParams(params)
        return true
    }

    private fun initOffsets(child: CircleImageView?, dependency: View?) {
        // Each value is cached once, with zero marking it unset. The first call must therefore
        // come after layout, once sizes are non-zero, and any value that computes to zero is
        // recomputed on later calls.
        if (0 == scrollDistance) {
            scrollDistance = dependency!!.getBottom() - halfActionBarHeight - statusBarHeight - statusBarHeight
        }
        if (0 == initialBottom) {
            initialBottom = dependency!!.getBottom()
        }
        if (0f == avatarSize) {
            avatarSize = Math.min(child!!.getWidth(), child.getHeight()).toFloat()
        }
        if (0 == avatarStartX) {
            avatarStartX = (dependency!!.getWidth() / 2 - avatarSize / 2).toInt()
        }

        if (0 == avatarStartY) {
            // Reads scrollDistance and avatarSize, so it must stay after their setup.
            avatarStartY = (dependency!!.getBottom() - scrollDistance / 2 - avatarSize / 2 - halfActionBarHeight / 2).toInt()
        }
    }
}
