package com.norriria.adapters;

/**
 * ViewBillerActivity declares a field of this type but never creates or uses it, so it carries
 * no members.
 */
public class ViewBillerAdapter {
}
