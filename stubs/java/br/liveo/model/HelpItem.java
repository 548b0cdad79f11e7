// Stand-in for the br.liveo drawer library, which no registry here serves (stubs/README.md).
package br.liveo.model;

/**
 * One drawer entry, or a separator, which takes a position too.
 */
public class HelpItem {
    public final String name;
    public final boolean separator;

    HelpItem(String name, boolean separator) {
        this.name = name;
        this.separator = separator;
    }
}
