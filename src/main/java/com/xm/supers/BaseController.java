package com.xm.supers;

/**
 * Base of the page navigators that the presenters hold as their router.
 */
public abstract class BaseController {
}
