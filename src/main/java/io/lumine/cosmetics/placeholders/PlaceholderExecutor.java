/*
 * Registers this plugin's placeholders with Mythic: PlaceholderAPI placeholders from one package,
 * and Mythic placeholder classes found by annotation in another. Injection runs 20 ticks after
 * load and again on every MythicReloadedEvent, so the placeholders are registered anew after each
 * Mythic reload. Unload does nothing, so nothing registered here is removed by this module.
 */
package io.lumine.cosmetics.placeholders;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.mythic.bukkit.compatibility.PlaceholderAPISupport;
import io.lumine.mythic.bukkit.events.MythicReloadedEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.Placeholder;
import io.lumine.mythic.core.utils.annotations.AnnotationUtil;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.Collection;
import java.util.Optional;

public class PlaceholderExecutor extends ReloadableModule<MCCosmeticsPlugin> {

    public PlaceholderExecutor(MCCosmeticsPlugin plugin) {
        // load is called from the constructor, so the reload subscription and the delayed first
        // injection start as soon as the module is created.
        super(plugin, false);

        this.load(plugin);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        Events.subscribe(MythicReloadedEvent.class)
                .handler(e -> injectPlaceholders())
                .bindWith(this);

        Schedulers.sync().runLater(() -> injectPlaceholders(), 20);
    }

    @Override
    public void unload() {

    }

    private void injectPlaceholders() {
        Optional<PlaceholderAPISupport> maybePAPI = getPlugin().getMythic().getCompatibility().getPlaceholderAPI();
        // Without PlaceholderAPI support the method returns early, so the Mythic placeholders
        // below are not registered either.
        if (maybePAPI.isEmpty()) {
            return;
        }

        PlaceholderAPISupport papi = maybePAPI.get();

        papi.registerPlaceholders(
                getPlugin(),
                "io.lumine.cosmetics.placeholders.papi"
        );

        io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor placeholderManager = getPlugin().getMythic().getPlaceholderManager();
        Collection<Class<?>> placeholderClasses = AnnotationUtil.getAnnotatedClasses(
                getPlugin(),
                "io.lumine.cosmetics.placeholders.mythic",
                MythicPlaceholder.class
        );

        for (Class<?> clazz : placeholderClasses) {
            try {
                String name = clazz.getAnnotation(MythicPlaceholder.class).placeholder();
                // Annotated classes that are not Placeholder subtypes are skipped without notice,
                // and the unchecked cast is reached only after this check; a failure on one class
                // is logged and the loop moves on to the next.
                if (Placeholder.class.isAssignableFrom(clazz)) {
                    placeholderManager.register(name, (Class<Placeholder>) clazz);
                }
            } catch (Exception ex) {
                MythicLogger.error("Failed to load placeholder {0}", clazz.getCanonicalName());
                ex.printStackTrace();
            }
        }
    }
}
