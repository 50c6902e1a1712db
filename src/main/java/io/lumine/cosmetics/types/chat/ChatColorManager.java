/*
 * Loads chat color cosmetics and, when Configuration.Chat.Enabled is true, subscribes a chat
 * listener that restyles each message. The handler reads the chat settings and checks for a shout
 * prefix. If the prefix is there, it strips it and checks a per-player cooldown. It then picks a
 * shout or chat color tag, wraps the message in that tag, and installs a renderer that expands
 * {tag}, {name} and {message} in the configured format. The only shared state is the shout
 * cooldown map, which async chat threads write to.
 */
package io.lumine.cosmetics.types.chat;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.config.Configuration;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;

public class ChatColorManager extends MCCosmeticsManager<ChatColor> {
    /**
     * Holds the last allowed shout time, in epoch milliseconds, for each player UUID. An entry is
     * written only when a shout is allowed, and nothing here removes entries.
     */
    private final Map<UUID, Long> shoutCooldowns = new ConcurrentHashMap<>();

    public ChatColorManager(MCCosmeticsPlugin plugin) {
        super(plugin, ChatColor.class);
        // load runs from the constructor, so the listener is subscribed as soon as the manager is
        // built.
        this.load(plugin);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        super.load(plugin);

        // The default is false, so no chat listener exists unless this setting is enabled.
        if (plugin.getConfiguration().getBoolean("Configuration.Chat.Enabled", false)) {
            // LOW runs after LOWEST handlers, such as the sticker emoji replacement in
            // StickerManager. Emoji components are therefore already in the message when it gets
            // colored.
            Events.subscribe(AsyncChatEvent.class, EventPriority.LOW).handler(event -> {
                Player player = event.getPlayer();
                Profile profile = this.getProfiles().getProfile(player);

                // Settings are read on every message rather than cached at load time.
                Configuration config = plugin.getConfiguration();
                String format = config.getString("Configuration.Chat.Format", "{tag}{name}: {message}");
                String tagFormat = config.getString("Configuration.Chat.TagFormat", "{tag} ");
                boolean useStickerTag = config.getBoolean("Configuration.Chat.UseStickerTag", true);
                String shoutPrefix = config.getString("Configuration.Chat.ShoutPrefix", "!");
                int shoutCooldownSeconds = config.getInteger("Configuration.Chat.ShoutCooldown", 0);

                Component messageComponent = event.message();
                // The plain text is used only to test for the shout prefix, so formatting in the
                // message does not affect the test.
                String plainMessage = PlainTextComponentSerializer.plainText().serialize(messageComponent);

                // A null or empty prefix turns shouting off completely.
                boolean hasPrefix = shoutPrefix != null && !shoutPrefix.isEmpty() && plainMessage.startsWith(shoutPrefix);
                boolean canShout = false;
                if (hasPrefix) {
                    // The prefix is stripped even when the cooldown refuses the shout. For
                    // example, "! hi" with prefix "!" is sent as normal chat reading "hi".
                    messageComponent = stripLeadingShoutPrefix(messageComponent, shoutPrefix);
                    // The cooldown is checked only for prefixed messages, so normal chat never
                    // touches the timer.
                    canShout = isShoutAllowed(player.getUniqueId(), shoutCooldownSeconds);
                }

                // Built once per message, outside the renderer, so every viewer sees the same tag.
                Component stickerTag = useStickerTag ? this.getStickerTag(profile, tagFormat) : Component.empty();
                String colorMarkdown = getChatColorMarkdown(profile, canShout);

                messageComponent = applyColorMarkdown(colorMarkdown, messageComponent);

                // Stores the colored message on the event so later listeners and the renderer
                // receive it.
                event.message(messageComponent);

                // The renderer ignores source and viewer, so every viewer gets the same output. It
                // uses the event's message at render time, not the local variable.
                event.renderer((source, sourceDisplayName, message, viewer) -> {
                    return buildFormattedMessage(format, stickerTag, sourceDisplayName, message);
                });
            }).bindWith(this);
        }
    }

    @Override
    public ChatColor build(Pack pack, MythicConfig config, String node) {
        return new ChatColor(this, pack, config, config.getFile(), node);
    }

    @Override
    public void equip(CosmeticProfile profile) {
    }

    @Override
    public void unequip(CosmeticProfile profile) {
    }

    /**
     * Worked case with a 5 second cooldown and a last shout at 10,000 ms: at 13,000 ms the gap is
     * 3,000, which is below 5,000, so the shout is refused. At 15,000 ms it is allowed and 15,000
     * is stored. A cooldown of zero or less always allows the shout without recording it. A player
     * with no entry counts as last shouting at 0.
     */
    private boolean isShoutAllowed(UUID playerId, int cooldownSeconds) {
        if (cooldownSeconds <= 0) {
            return true;
        }

        long now = System.currentTimeMillis();
        // The 1000L literal makes the multiplication long, so large second values do not overflow
        // int.
        long cooldownMs = cooldownSeconds * 1000L;
        Long last = this.shoutCooldowns.getOrDefault(playerId, 0L);
        if (now - last < cooldownMs) {
            return false;
        }

        this.shoutCooldowns.put(playerId, now);
        return true;
    }

    /**
     * Returns an empty component when no sticker is equipped, the equipped cosmetic is not a
     * Sticker, or its tag is empty. Otherwise it puts the tag into {tag} and parses the result.
     * For example, tag "X" with format "{tag} " gives "X ".
     */
    private Component getStickerTag(CosmeticProfile profile, String tagFormat) {
        Optional<EquippedCosmetic> maybeSticker = profile.getEquipped(Sticker.class);
        if (maybeSticker.isEmpty()) {
            return Component.empty();
        }

        Cosmetic sticker = maybeSticker.get().getCosmetic();
        String tag = sticker instanceof Sticker s && s.getChatTag() != null ? s.getChatTag().get() : "";
        if (tag == null || tag.isEmpty()) {
            return Component.empty();
        }

        // A null format uses the raw tag with no spacing.
        String formatted = tagFormat == null ? tag : tagFormat.replace("{tag}", tag);
        return Text.parse(formatted);
    }

    /**
     * Uses the equipped ChatColor's markdown if there is one, otherwise the configured default
     * chat color.
     */
    public String resolveChatColorMarkdown(CosmeticProfile profile) {
        String chatColor = this.getEquippedColorMarkdown(profile, ChatColor.class);
        return chatColor != null ? chatColor : this.plugin.getConfiguration().getDefaultChatColorMarkdown();
    }

    /**
     * Fallback order is the equipped ShoutColor, then the equipped ChatColor, then the configured
     * default shout color.
     */
    public String resolveShoutColorMarkdown(CosmeticProfile profile) {
        String shoutColor = this.getEquippedColorMarkdown(profile, ShoutColor.class);
        if (shoutColor != null) {
            return shoutColor;
        }

        String chatColor = this.getEquippedColorMarkdown(profile, ChatColor.class);
        if (chatColor != null) {
            return chatColor;
        }

        return this.plugin.getConfiguration().getDefaultShoutColorMarkdown();
    }

    private String getChatColorMarkdown(CosmeticProfile profile, boolean canShout) {
        return canShout ? this.resolveShoutColorMarkdown(profile) : this.resolveChatColorMarkdown(profile);
    }

    /**
     * Returns null for a null profile, an empty slot, or a cosmetic that is neither color type. A
     * color cosmetic whose markdown is null also yields null, and the caller then moves to its
     * next fallback.
     */
    private String getEquippedColorMarkdown(CosmeticProfile profile, Class<? extends Cosmetic> cosmeticClass) {
        if (profile == null) {
            return null;
        }

        Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(cosmeticClass);
        if (maybeEquipped.isEmpty()) {
            return null;
        }

        Cosmetic cosmetic = maybeEquipped.get().getCosmetic();
        if (cosmetic instanceof ChatColor chatColor) {
            return chatColor.getColorMarkdown().get();
        }
        if (cosmetic instanceof ShoutColor shoutColor) {
            return shoutColor.getColorMarkdown().get();
        }

        return null;
    }

    private Component stripLeadingShoutPrefix(Component message, String shoutPrefix) {
        if (shoutPrefix == null || shoutPrefix.isEmpty()) {
            return message;
        }

        // Pattern.quote makes characters such as "!" or "." literal. The "\\s*" part also removes
        // spaces after the prefix, and once() limits the removal to one match.
        Pattern shoutPrefixPattern = Pattern.compile("^" + Pattern.quote(shoutPrefix) + "\\s*");
        return message.replaceText(TextReplacementConfig.builder()
                .match(shoutPrefixPattern)
                .once()
                .replacement(Component.empty())
                .build());
    }

    private Component applyColorMarkdown(String colorToken, Component message) {
        if (colorToken == null || colorToken.isEmpty()) {
            return message;
        }

        // The tag goes in front of a <message> placeholder, and the message is inserted as a
        // component. Its text is therefore not parsed as MiniMessage. For example, "<red>"
        // produces "<red><message>", which renders the whole message red.
        return MiniMessage.miniMessage().deserialize(colorToken + "<message>", Placeholder.component("message", message));
    }

    /**
     * Scans the format from left to right, each time jumping to the nearest of the three tokens.
     * Literal text between tokens goes through Text.parse, and each token is replaced by its
     * component. For example, "{tag}{name}: {message}" yields tag, name, ": " and message. A null
     * or empty format gives "name: message" with no tag.
     */
    private Component buildFormattedMessage(String format, Component tag, Component name, Component message) {
        if (format == null || format.isEmpty()) {
            return Component.empty()
                    .append(name)
                    .append(Component.text(": "))
                    .append(message);
        }

        String tagToken = "{tag}";
        String nameToken = "{name}";
        String messageToken = "{message}";

        int length = format.length();
        int index = 0;
        TextComponent result = Component.empty();

        boolean insertedMessage = false;
        while (index < length) {
            int nextTag = format.indexOf(tagToken, index);
            int nextName = format.indexOf(nameToken, index);
            int nextMessage = format.indexOf(messageToken, index);

            // minIndex skips the -1 that indexOf returns for an absent token, so next is -1 only
            // when no token remains.
            int next = minIndex(nextTag, minIndex(nextName, nextMessage));
            if (next < 0) {
                // Adds any literal text after the last token, then ends the loop.
                result = result.append(Text.parse(format.substring(index)));
                break;
            }

            if (next > index) {
                result = result.append(Text.parse(format.substring(index, next)));
            }

            if (next == nextTag) {
                result = result.append(tag);
                index = next + tagToken.length();
            } else if (next == nextName) {
                result = result.append(name);
                index = next + nameToken.length();
            } else {
                result = result.append(message);
                insertedMessage = true;
                index = next + messageToken.length();
            }
        }

        // The message is always shown, even if the format has no {message} placeholder
        if (!insertedMessage) {
            result = result.append(message);
        }

        return result;
    }

    /**
     * Returns the smaller non-negative index, or -1 when both are negative. For example, (-1, 7)
     * returns 7.
     */
    private int minIndex(int a, int b) {
        if (a < 0) {
            return b;
        }
        if (b < 0) {
            return a;
        }
        return Math.min(a, b);
    }
}
