/*
 * Adds nothing to BaseActivity; subclasses get its lifecycle and content unchanged.
 */
package ai.lorrenex.base

abstract class BaseLockActivity<VM : BaseViewModel>(
    vmClass: Class<VM>,
) : BaseActivity<VM>(vmClass)
