package app.media;

import b.i.a.h_2;

/**
 * Adds no members of its own; it is a single shared superclass.
 */
public class BaseFragment extends h_2 {
}
