// Stand-in for the br.liveo drawer library, which no registry here serves (stubs/README.md).
package br.liveo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the drawer's entries in order.
 */
public class HelpLiveo {
    private final List<HelpItem> help = new ArrayList<>();

    public void add(String name) {
        help.add(new HelpItem(name, false));
    }

    public void addSeparator() {
        help.add(new HelpItem(null, true));
    }

    public List<HelpItem> getHelp() {
        return help;
    }
}
