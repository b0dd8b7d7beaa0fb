/*
 * Data node with text fields and a list of child items. Its strings start empty and its list
 * starts empty, not null. The owner is fixed at construction.
 */
package net.mivorio.dev446828.app530265;

import java.util.ArrayList;
import java.util.List;

final class ItemInfo
{

    String		title;
    String		subtitle;
    String		summary;
    String		imageUrl;
    List<ItemInfo>	children;
    final ItemGroup	owner;


    private ItemInfo(final ItemGroup owner)
    {
        this.owner = owner;

        this.title = "";
        this.subtitle = "";
        this.summary = "";
        this.imageUrl = "";
        this.children = new ArrayList<>();
    }


    ItemInfo(final ItemGroup owner, final byte unused)
    {
        this(owner);
    }

}
