// Stand-in for the kotlin-please-animate library (not served by any registry here), only what the
// app calls: please(duration) { animate(view).toBe { invisible() / visible() } }, thenCouldYou { },
// withEndAction { }, start(). Each step fades its views' alpha over the duration; steps run one
// after the other and the end action runs after the last one.
package com.github.florent37.kotlin.pleaseanimate

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View

fun please(duration: Long, step: PleaseAnim.Step.() -> Unit): PleaseAnim = PleaseAnim(duration).thenCouldYou(step)

class PleaseAnim(private val duration: Long) {
    private val steps = mutableListOf<Step>()
    private var endAction: () -> Unit = {}

    fun thenCouldYou(step: Step.() -> Unit) = apply { steps.add(Step().apply(step)) }

    fun withEndAction(action: () -> Unit) = apply { endAction = action }

    fun start() = run(0)

    private fun run(index: Int) {
        if (index == steps.size) return endAction()
        val fades = steps[index].fades
        val from = fades.map { it.first.alpha }
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = this@PleaseAnim.duration
            addUpdateListener { animator ->
                fades.forEachIndexed { i, (view, to) -> view.alpha = from[i] + (to - from[i]) * animator.animatedFraction }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = run(index + 1)
            })
            start()
        }
    }

    class Step {
        internal val fades = mutableListOf<Pair<View, Float>>()

        fun animate(view: View?) = Expectation(view, fades)
    }

    class Expectation(private val target: View?, private val fades: MutableList<Pair<View, Float>>) {
        fun toBe(expectations: Expectation.() -> Unit) = expectations()

        fun invisible() = fadeTo(0f)

        fun visible() = fadeTo(1f)

        private fun fadeTo(alpha: Float) {
            if (target != null) fades.add(target to alpha)
        }
    }
}
