// Stand-in for the br.liveo drawer library, which no registry here serves (stubs/README.md).
package br.liveo.interfaces;

public interface OnItemClickListener {
    void onItemClick(int position);
}
