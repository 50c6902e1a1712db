/*
 * Loads stickers and, depending on two config flags that both default to false, adds extra uses.
 * One flag subscribes a LOWEST-priority chat listener that replaces ":key:" text with the
 * sticker's tag, but only for stickers the sender owns. The replacement carries a hover showing
 * the sticker's display text. The other flag wraps each loaded sticker in a MapSpray and registers
 * it with the SprayManager, so stickers can also be used as sprays.
 */
package io.lumine.cosmetics.types.chat;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.cosmetics.types.sprays.SprayManager;
import io.lumine.cosmetics.types.sprays.types.MapSpray;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Optional;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;

import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;

public class StickerManager extends MCCosmeticsManager<Sticker> {
    /**
     * Matches letters, digits and underscores between colons. For example, ":smile:" has group
     * "smile".
     */
    private static final Pattern EMOJI_PATTERN = Pattern.compile(":([a-zA-Z0-9_]+):");

    public StickerManager(MCCosmeticsPlugin plugin) {
        super(plugin, Sticker.class);
        this.load(plugin);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        super.load(plugin);

        if (plugin.getConfiguration().getBoolean("Configuration.Stickers.UsableAsEmojis", false)) {
            // LOWEST runs before ChatColorManager's LOW handler, so emojis are replaced before the
            // message is colored and formatted.
            Events.subscribe(AsyncChatEvent.class, EventPriority.LOWEST).handler(event -> {
                Player player = event.getPlayer();
                Profile profile = this.getProfiles().getProfile(player);

                Component messageComponent = event.message();
                TextReplacementConfig emojiReplacement = TextReplacementConfig.builder()
                        .match(EMOJI_PATTERN)
                        .replacement(matchResult -> {
                            // Drops the two colons, so ":smile:" becomes "smile".
                            String emojiKey = matchResult.content().substring(1, matchResult.content().length() - 1);
                            Optional<Sticker> maybeSticker = this.getCosmetic(emojiKey);
                            if (maybeSticker.isEmpty()) {
                                // An unknown key leaves the typed text, colons included, as it
                                // was.
                                return matchResult.build();
                            }

                            Sticker sticker = maybeSticker.get();
                            // Stickers the sender does not own, or with no tag, also stay as
                            // the typed text.
                            if (!profile.has(sticker) || sticker.getChatTag() == null) {
                                return matchResult.build();
                            }

                            // The glyph becomes its own component whose hover is the parsed
                            // display text.
                            return Component.text()
                                    .resetStyle()
                                    .append(Component.text(sticker.getChatTag().get()))
                                    .hoverEvent(Text.parse(sticker.getDisplay()))
                                    .build();
                        })
                        .build();

                // There is no once() in this config, so every ":key:" in the message is replaced.
                messageComponent = messageComponent.replaceText(emojiReplacement);
                event.message(messageComponent);
            }).bindWith(this);
        }

        if (plugin.getConfiguration().getBoolean("Configuration.Stickers.UsableAsSprays", false)) {
            SprayManager sprayManager = plugin.getSprayManager();
            // Only stickers returned by getAllCosmetics at this point get a spray. Each one is
            // registered as a new MapSpray.
            for (Sticker sticker : this.getAllCosmetics()) {
                MapSpray spray = new MapSpray(sprayManager, sticker);
                sprayManager.registerCosmetic(spray);
            }
        }
    }

    @Override
    public Sticker build(Pack pack, MythicConfig config, String node) {
        return new Sticker(this, pack, config, config.getFile(), node);
    }

    @Override
    public void equip(CosmeticProfile profile) {
    }

    @Override
    public void unequip(CosmeticProfile profile) {
    }
}
