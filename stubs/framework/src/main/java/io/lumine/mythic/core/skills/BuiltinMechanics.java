// Stand-in for the few mechanics the framework knows itself (message, command).
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ISkillMechanic;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;

import java.util.Locale;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The mechanics the stand-in runs without asking plug-ins:
 * {@code message{m="text"}} sends the text (with {@code &} colour codes and placeholders) to a
 * player target; {@code command{c="cmd";asTarget=false}} runs a command as the console, or as the
 * player target.
 */
final class BuiltinMechanics {

    private BuiltinMechanics() {}

    static ISkillMechanic create(MythicLineConfig config) {
        return switch (config.getKey().toLowerCase(Locale.ROOT)) {
            case "message", "msg" -> new Message(config);
            case "command", "cmd" -> new Command(config);
            default -> null;
        };
    }

    private static final class Message implements ITargetedEntitySkill {
        private final PlaceholderString text;

        Message(MythicLineConfig config) {
            this.text = PlaceholderString.of(config.getString(new String[]{"message", "msg", "m"}, ""));
        }

        @Override
        public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
            if (!(target.getBukkitEntity() instanceof Player player)) return SkillResult.INVALID_TARGET;
            String filled = text.get(data.toPlaceholderContext(target));
            player.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(filled));
            return SkillResult.SUCCESS;
        }
    }

    private static final class Command implements ITargetedEntitySkill {
        private final PlaceholderString command;
        private final boolean asTarget;

        Command(MythicLineConfig config) {
            this.command = PlaceholderString.of(config.getString(new String[]{"command", "cmd", "c"}, ""));
            // Only asTarget (or asplayer) is read here. The framework's command mechanic also
            // takes asCaster and asOp, which this stub ignores, so such lines still run as the
            // console.
            this.asTarget = config.getBoolean(new String[]{"astarget", "asplayer"}, false);
        }

        @Override
        public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
            String line = command.get(data.toPlaceholderContext(target));
            if (line.startsWith("/")) line = line.substring(1);
            if (asTarget) {
                if (!(target.getBukkitEntity() instanceof Player player)) return SkillResult.INVALID_TARGET;
                Bukkit.dispatchCommand(player, line);
            } else {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
            }
            return SkillResult.SUCCESS;
        }
    }
}
