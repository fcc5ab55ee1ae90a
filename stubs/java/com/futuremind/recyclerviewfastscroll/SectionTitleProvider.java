/*
 * Stand-in for the fast-scroll library's SectionTitleProvider (com.futuremind.recyclerfastscroll),
 * which no registry here serves: an adapter gives the bubble title of a position.
 */
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {

    String getSectionTitle(int position);
}
