package app.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;

import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

/**
 * Abstract base class that caches the wrappers created for support library menu items and
 * submenus.
 */
abstract class MenuWrapperCache {
    final Context context;
    /**
     * Both maps are created on first use, so every reader checks for null first.
     */
    private SimpleArrayMap<SupportMenuItem, MenuItem> menuItemWrappers;
    private SimpleArrayMap<SupportSubMenu, SubMenu> subMenuWrappers;

    MenuWrapperCache(Context context) {
        this.context = context;
    }

    /**
     * Wraps the given {@code MenuItem} instance from the support library, reusing a cached
     * wrapper when one exists.
     *
     * <p>If the object passed in is not an instance of the support library {@code MenuItem}
     * interface then it is simply returned back as-is.
     *
     * @param menuItem    The {@code MenuItem} object that may need to be wrapped.
     * @return Either the original object if no wrapping is required or a wrapper around the
     * {@code menuItem} given.
     */
    final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
            if (menuItemWrappers == null) {
                menuItemWrappers = new SimpleArrayMap<>();
            }
            MenuItem wrappedMenuItem = menuItemWrappers.get(menuItem);
            if (wrappedMenuItem == null) {
                // The same support item keeps one wrapper until it is cleared or removed, so
                // callers get back an identical MenuItem every time.
                wrappedMenuItem = new MenuItemWrapperICS(context, supportMenuItem);
                menuItemWrappers.put(supportMenuItem, wrappedMenuItem);
            }
            return wrappedMenuItem;
        }
        return menuItem;
    }

    /**
     * Wraps the given {@code SubMenu} instance from the support library, reusing a cached
     * wrapper when one exists.
     *
     * <p>If the object passed in is not an instance of the support library {@code SubMenu}
     * interface then it is simply returned back as-is.
     *
     * @param subMenu    The {@code SubMenu} object that may need to be wrapped.
     * @return Either the original object if no wrapping is required or a wrapper around the
     * {@code subMenu} given.
     */
    final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof SupportSubMenu) {
            SupportSubMenu supportSubMenu = (SupportSubMenu) subMenu;
            if (subMenuWrappers == null) {
                subMenuWrappers = new SimpleArrayMap<>();
            }
            // Keyed by the support submenu, so a submenu wrapped twice returns the same
            // SubMenuWrapper.
            SubMenu wrappedSubMenu = subMenuWrappers.get(supportSubMenu);
            if (wrappedSubMenu == null) {
                wrappedSubMenu = new SubMenuWrapper(context, supportSubMenu);
                subMenuWrappers.put(supportSubMenu, wrappedSubMenu);
            }
            return wrappedSubMenu;
        }
        return subMenu;
    }

    /**
     * Clears all the wrapper objects created, so future menu item/submenu instances are
     * wrapped anew.
     */
    final void clearWrappers() {
        if (menuItemWrappers != null) {
            menuItemWrappers.clear();
        }
        if (subMenuWrappers != null) {
            subMenuWrappers.clear();
        }
    }

    /**
     * Removes the cached wrappers of all menu items in the given group.
     *
     * @param groupId The group whose menu item wrappers are removed.
     */
    final void removeItemsByGroup(int groupId) {
        if (menuItemWrappers == null) {
            return;
        }
        // The index is not advanced after a match, because the following entry then sits at slot i
        // and still has to be checked.
        for (int i = 0; i < menuItemWrappers.size(); ) {
            if (menuItemWrappers.keyAt(i).getGroupId() == groupId) {
                menuItemWrappers.removeAt(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Removes the cached wrapper of the first menu item with the given id.
     *
     * @param id The id of the menu item whose wrapper is removed.
     */
    final void removeItemById(int id) {
        if (menuItemWrappers == null) {
            return;
        }
        // Stops at the first match; other items sharing the id keep their cached wrappers.
        for (int i = 0; i < menuItemWrappers.size(); ) {
            if (menuItemWrappers.keyAt(i).getItemId() == id) {
                menuItemWrappers.removeAt(i);
                break;
            } else {
                i++;
            }
        }
    }
}
