/*
 * Keeps one category list per resource type for the editor, filled at construction from packs
 * bundled in the app's assets and packs the catalog reports as installed. Each type has its own
 * ResourcesManagerByType subclass deciding how a pack becomes a category: SVG files read as text,
 * fonts loaded as typefaces, textures decoded as bitmaps, palettes and gradients parsed from a
 * JSON file. Between onStart and onStop a broadcast receiver applies catalog add and remove
 * updates to the matching manager and then notifies that manager's listeners.
 */
package com.fenlerel.msgs.editor.rsc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.io.Source;
import com.fenlerel.msgs.common.serialize.PaletteColor;
import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.common.serialize.SerializableGradient;
import com.fenlerel.msgs.common.serialize.SerializableResource;
import com.fenlerel.msgs.common.serialize.SerializableSvg;
import com.fenlerel.msgs.common.serialize.SerializableTex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourcesManager {

    private Map<ResourceType, ResourcesManagerByType> map = new HashMap<ResourceType, ResourcesManagerByType>();
    private Context context;

    /**
     * Every type except filters gets a manager; stickers and frames use the same SVG manager class
     * but separate instances. init must run after the map is filled, since it only loads types
     * present in it.
     */
    public ResourcesManager(Context context) {
        this.context = context;
        map.put(ResourceType.stickers,new SvgTypeManager(context, SerializableSvg.class));
        map.put(ResourceType.frames,new SvgTypeManager(context, SerializableSvg.class));
        map.put(ResourceType.fonts,new FontsManager(context, SerializableFont.class));
        map.put(ResourceType.tex,new TexManager(context, SerializableTex.class));
        map.put(ResourceType.palette,new PalletteManager(context, PaletteColor.class));
        map.put(ResourceType.gradients, new GradientsManager(context, SerializableGradient.class));
        init();
    }

    private void init() {
        for (ResourceType resourceType : ResourceType.values()) {
            if (map.containsKey(resourceType)) {
                init(resourceType);
            }
        }
    }

    /**
     * Bundled packs are added first, each with a null name so the title comes from the folder
     * name, a title.txt or the pack's own JSON; installed packs follow with the catalog's id and
     * title. A category titled standard still moves to the front regardless of this order.
     */
    private void init(ResourceType type) {
        ResourcesManagerByType resourcesByType = map.get(type);

        {
            String assets = type.getAssetsDir();
            List<Source> sources = new Source.Asset(assets).listChildren(getContext());
            for (Source source : sources) {
                resourcesByType.addCategory(source.getName(), null, source);
            }
        }

        {
            List<ResourcesCatalog.ResourceByType> files = ResourcesCatalog.get(getContext()).getResourceFilesByType(type);
            for (ResourcesCatalog.ResourceByType file : files) {
                resourcesByType.addCategory(file.getId(), file.getName(), file.getSource());
            }
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Unchecked cast: the caller must pass the class the type's manager was built for, or a
     * ClassCastException surfaces later where the elements are used.
     */
    public <T extends SerializableResource> ResourcesManagerByType<T> get(Class<T> aClass, ResourceType resourceType) {
        return (ResourcesManagerByType<T>) map.get(resourceType);
    }

    /**
     * The type comes from ResourceType.findByClass, so SerializableSvg always resolves to the
     * stickers manager; a class that no constant declares, such as PaletteColor, resolves to a
     * null type and a null manager.
     */
    public <T extends SerializableResource> ResourcesManagerByType<T> getManager(Class<T> aClass) {
        return get(aClass, ResourceType.findByClass(aClass));
    }

    public ResourcesManagerByType<SerializableSvg> getStickersManager() {
        ResourcesManagerByType<SerializableSvg> result = get(SerializableSvg.class, ResourceType.stickers);
        return result;
    }

    public ResourcesManagerByType<SerializableSvg> getFramesManaber() {
        ResourcesManagerByType<SerializableSvg> result = get(SerializableSvg.class, ResourceType.frames);
        return result;
    }

    public ResourcesManagerByType<SerializableFont> getFontsManager() {
        ResourcesManagerByType<SerializableFont> result = get(SerializableFont.class, ResourceType.fonts);
        return result;
    }

    public ResourcesManagerByType<SerializableTex> getTextureManager() {
        ResourcesManagerByType<SerializableTex> result = get(SerializableTex.class, ResourceType.tex);
        return result;
    }

    public ResourcesManagerByType<PaletteColor> getPaletteManager() {
        ResourcesManagerByType<PaletteColor> result = get(PaletteColor.class, ResourceType.palette);
        return result;
    }

    public ResourcesManagerByType<SerializableGradient> getGradientsManager() {
        return    get(SerializableGradient.class, ResourceType.gradients);
    }

    /**
     * Updates arrive only while registered; onStop must follow a matching onStart, since
     * unregistering a receiver that is not registered throws.
     */
    public void onStart() {
        context.registerReceiver(receiver, new IntentFilter(ResourcesCatalog.INTENT_FILTER));
    }

    public void onStop() {
        context.unregisterReceiver(receiver);
    }

    /**
     * Added packs are reloaded from the catalog by id and built into a new category; any other
     * update kind removes the category with that id. Listeners of that type's manager are notified
     * in both cases.
     */
    private void onUpdateReceived(Intent intent) {
        ResourceType type = ResourceType.valueOf(intent.getExtras().getString(ResourcesCatalog.resourceType));
        ResourcesCatalog.UpdateType updateType = ResourcesCatalog.UpdateType.valueOf(intent.getExtras().getString(ResourcesCatalog.updateType));
        String resourcesId = intent.getExtras().getString(ResourcesCatalog.resourcesId);
        ResourcesManagerByType manager = map.get(type);
        if(updateType==ResourcesCatalog.UpdateType.added) {
            ResourcesCatalog.ResourceByType resource = ResourcesCatalog.get(getContext()).getResourceById(resourcesId);
            manager.addCategory(resource.getId(), resource.getName(), resource.getSource());
        } else {
            manager.removeCategory(resourcesId);
        }
        manager.triggerListeners();
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUpdateReceived(intent);
        }
    }

    private UpdateReceiver receiver = new UpdateReceiver();

    /**
     * Starts with a dflt category of the three built-in Android families before any pack is
     * loaded.
     */
    private class FontsManager extends ResourcesManagerByType<SerializableFont> {

        public FontsManager(Context context, Class<SerializableFont> serializableFontClass) {
            super(context, serializableFontClass);
            ResourceCategory<SerializableFont> aDefault = new ResourceCategory<SerializableFont>("dflt", "Android Fonts");
            aDefault.getResources().add(SerializableFont.SERIF);
            aDefault.getResources().add(SerializableFont.MONOSPACE);
            aDefault.getResources().add(SerializableFont.SANS_SERIF);
            addCategory(aDefault);
        }

        @Override
        protected ResourceCategory<SerializableFont> buildCategory(String id, String name, Source source) {
            ResourceCategory<SerializableFont> result = new ResourceCategory<SerializableFont>(id, name == null ? source.getName() : name);
            Collection<? extends SerializableFont> resources = loadFonts(source);
            result.getResources().addAll(resources);
            return result;
        }

        /**
         * Recurses into subfolders; files with other endings are skipped without error.
         */
        private Collection<? extends SerializableFont> loadFonts(Source source) {
            List<SerializableFont> result = new ArrayList<SerializableFont>();
            if(source.isDirectory(context)) {
                List<Source> children = source.listChildren(context);
                for(Source ch : children) {
                    Collection<? extends SerializableFont> sub = loadFonts(ch);
                    result.addAll(sub);
                }
            } else {
                if(source.getName().endsWith("ttf")){
                    SerializableFont font = buildResource(source);
                    result.add(font);
                }
            }
            return result;
        }


        @Override
        protected SerializableFont buildResource(Source source) {
            SerializableFont resource;
            if (source instanceof Source.Asset) {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), ((Source.Asset) source).getPath());
                resource = new SerializableFont(source.getName(), source.getName(), typeface);
            } else
            if (source instanceof Source.FS) {
                Typeface typeface = Typeface.createFromFile(((Source.FS) source).getFile());
                resource = new SerializableFont(source.getName(), source.getName(), typeface);
            } else {
                throw new IllegalArgumentException("");
            }
            return resource;
        }
    }

    private class SvgTypeManager extends ResourcesManagerByType<SerializableSvg> {

        public SvgTypeManager(Context context, Class<SerializableSvg> serializableSvgClass) {
            super(context, serializableSvgClass);
        }

        @Override
        protected SerializableSvg buildResource(Source source) {
            try {
                return new SerializableSvg(source.getName(), FileUtils.read(source.openStream(getContext())));
            } catch(Throwable th) {
                throw new IllegalArgumentException(th);
            }
        }
    }

    /**
     * Treats the pack source as one JSON file whose title names the category and whose colors
     * array holds hex strings.
     */
    private class PalletteManager extends ResourcesManagerByType<PaletteColor> {

        public PalletteManager(Context context, Class<PaletteColor> resourceColorClass) {
            super(context, resourceColorClass);
        }

        @Override
        protected ResourceCategory<PaletteColor> buildCategory(String id, String name, Source source) {
            try {
                String config = FileUtils.read(source.openStream(getContext()));
                JSONObject jo = new JSONObject(config);
                // optString yields an empty title when the key is missing; the given name is not
                // used.
                String title = jo.optString("title");
                JSONArray colors = jo.optJSONArray("colors");
                ResourceCategory<PaletteColor> result = new ResourceCategory<PaletteColor>(id, title);
                for(int i =0; i<colors.length(); i++) {
                    // The prefix is stripped and the rest parsed as a long so values above
                    // 0x7FFFFFFF do not overflow; for example, 0xFF112233 parses to 4279308851 and
                    // the int cast gives -15654349, keeping the top byte in the sign bits.
                    String color = colors.getString(i).replace("0x","");
                    long value = Long.parseLong(color, 16);
                    result.getResources().add(new PaletteColor((int)value));
                }
                return result;
            } catch(Throwable th) {
                throw new RuntimeException(th);
            }
        }
    }

    /**
     * Works like the palette manager, but the category title is the JSON name and each entry of
     * the gradients array is decoded into one gradient.
     */
    private class GradientsManager extends ResourcesManagerByType<SerializableGradient> {

        public GradientsManager(Context context, Class<SerializableGradient> serializableGradientClass) {
            super(context, serializableGradientClass);
        }

        @Override
        protected ResourceCategory<SerializableGradient> buildCategory(String id, String name, Source source) {
            try {
                String config = FileUtils.read(source.openStream(getContext()));
                JSONObject jo = new JSONObject(config);
                String title = jo.optString("name");
                JSONArray colors = jo.optJSONArray("gradients");
                ResourceCategory<SerializableGradient> result = new ResourceCategory<SerializableGradient>(id, title);
                for(int i =0; i<colors.length(); i++) {
                    JSONObject jcolor = colors.getJSONObject(i);
                    SerializableGradient cgradient = SerializableGradient.decode(jcolor);
                    result.getResources().add(cgradient);
                }
                return result;
            } catch(Throwable th) {
                throw new RuntimeException(th);
            }
        }

    }

    /**
     * Bundled textures are decoded to a bitmap here, while downloaded ones hand their file to
     * SerializableTex; other Source subtypes and any failure raise IllegalArgumentException.
     */
    private class TexManager extends ResourcesManagerByType<SerializableTex> {

        public TexManager(Context context, Class<SerializableTex> serializableTexClass) {
            super(context, serializableTexClass);
        }

        @Override
        protected SerializableTex buildResource(Source source) {
            try {
                SerializableTex resource;
                if (source instanceof Source.Asset) {
                    resource = new SerializableTex(source.getName(), BitmapFactory.decodeStream(source.openStream(getContext())));
                } else
                if (source instanceof Source.FS) {
                    resource = new SerializableTex(((Source.FS) source).getFile());
                } else {
                    throw new IllegalArgumentException();
                }
                return resource;
            } catch(Throwable th) {
                throw new IllegalArgumentException(th);
            }
        }
    }

}
