/*
 * Singleton that supplies the home tab builders in this order: the DVR wrapper, local photos,
 * local videos, Me and Help. Each call builds a new Bundle and a new list, so callers may change
 * the result without affecting later calls.
 */
package com.hikvision.at.dvr.h1.home;

import android.os.Bundle;

import com.hikvision.app.FragmentBuilder;
import com.hikvision.app.Fragments;
import com.hikvision.automobile.support.AlbumImageLocalFragment;
import com.hikvision.automobile.support.AlbumVideoLocalFragment;

import java.util.ArrayList;
import java.util.List;

public final class FragmentFactory {

    private static final FragmentFactory INSTANCE = new FragmentFactory();

    private FragmentFactory() {
    }

    public List<FragmentBuilder<?>> contentBuilders() {
        Bundle arguments = new Bundle();
        // Only the two album fragments get this shared Bundle with the isTabPage flag. The other
        // tabs are built without arguments.
        arguments.putBoolean("isTabPage", true);
        List<FragmentBuilder<?>> contentBuilders = new ArrayList<>();
        contentBuilders.add(DvrFragment.builder());
        contentBuilders.add(Fragments.builderOf(AlbumImageLocalFragment.class, arguments));
        contentBuilders.add(Fragments.builderOf(AlbumVideoLocalFragment.class, arguments));
        contentBuilders.add(Fragments.builderOf(MeFragment.class));
        contentBuilders.add(Fragments.builderOf(HelpFragment.class));
        return contentBuilders;
    }



    /**
     * Package-private; other packages reach it through Homes.fragments().
     */
    static FragmentFactory getInstance() {
        return INSTANCE;
    }


}
