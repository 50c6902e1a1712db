/*
 * Resolves player-facing text by key through the inherited Language lookup and sends it to command
 * senders. The constructor registers the one static instance that every static helper routes
 * through. An MCCLang must therefore be constructed before any get or send call; until then inst()
 * yields null and the lookup throws a NullPointerException. Each LangKey constant pairs a dotted
 * path with fallback text, and the public helpers unpack that pair into string-based overloads.
 * The send variants drop null or empty results, and reload re-reads the sources and then queries
 * every LangKey once.
 */
package io.lumine.cosmetics.config;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.locale.Language;

import lombok.Getter;

import org.bukkit.command.CommandSender;

/**
 * All public members are static and delegate to the shared instance, so callers never need a
 * reference to an MCCLang object to resolve or send text.
 */
public class MCCLang extends Language {

    /**
     * Returns whatever the most recent constructor call stored. It is null before the first
     * construction, which makes every helper below throw a NullPointerException when it calls
     * getString.
     */
    private static MCCLang inst() { return instance; }

    /**
     * Passes the key's path, its fallback text and the arguments to the inherited getString.
     * Defaults use indexed placeholders such as {0}, {1} and {2}, so arguments go in index order
     * rather than sentence order. COMMAND_UNLOCK_SUCCESS, for example, reads three arguments: the
     * first fills {0}, the second {1} and the third {2}.
     */
    public static String get(LangKey key, Object... args) {
        return MCCLang.inst().getString(key.key, key.defaultValue, args);
    }

    /**
     * String-based twin used by the send helpers and by reload, so enum keys and raw paths share a
     * single lookup path.
     */
    private static String get(String key, String defaultValue, Object... args) {
        return MCCLang.inst().getString(key, defaultValue, args);
    }

    /**
     * Unstyled send for enum keys. It unpacks the constant into path and default so that the
     * private overload holds the lookup and the emptiness check in one place.
     */
    public static void send(CommandSender sender, LangKey key, Object... args) {
        send(sender, key.key, key.defaultValue, args);
    }

    /**
     * Looks the text up once and hands it to CommandHelper.send only when the result is non-null
     * and non-empty.
     */
    private static void send(CommandSender sender, String key, String defaultValue, Object... args) {
        String s = get(key, defaultValue, args);
        // Setting a message to an empty value in the language file therefore silences it instead
        // of sending a blank line, and a null result is skipped the same way.
        if (s != null && !s.isEmpty()) CommandHelper.send(sender, s);
    }

    /**
     * Success-styled counterpart of send for enum keys; the styling itself is left to
     * CommandHelper.sendSuccess.
     */
    public static void sendSuccess(CommandSender sender, LangKey key, Object... args) {
        sendSuccess(sender, key.key, key.defaultValue, args);
    }

    /**
     * Public, unlike the plain and error string overloads, so callers can send success text for a
     * path that has no LangKey constant by supplying their own fallback. It applies the same rule
     * that null or empty text is not sent.
     */
    public static void sendSuccess(CommandSender sender, String key, String defaultValue, Object... args) {
        String s = get(key, defaultValue, args);
        if (s != null && !s.isEmpty()) CommandHelper.sendSuccess(sender, get(key, defaultValue, args));
    }

    /**
     * Error-styled counterpart for enum keys. Like the other helpers, it skips null or empty text,
     * so an error key blanked in the file reports nothing to the sender.
     */
    public static void sendError(CommandSender sender, LangKey key, Object... args) {
        sendError(sender, key.key, key.defaultValue, args);
    }

    /**
     * Private string-based path behind sendError: it resolves the text, checks it for null or
     * empty, and only then hands it to CommandHelper.sendError.
     */
    private static void sendError(CommandSender sender, String key, String defaultValue, Object... args) {
        String s = get(key, defaultValue, args);
        if (s != null && !s.isEmpty()) CommandHelper.sendError(sender, get(key, defaultValue, args));
    }

    /**
     * Read by every static helper and written only by the constructor. A second construction
     * replaces the first instance for all later calls.
     */
    private static MCCLang instance;

    public MCCLang(MCCosmeticsPlugin plugin) {
        // Hands the MythicBukkit core instance, the relative folder config/lang and the name
        // mythiccosmetics to the Language base. All lookups go through the getString that this
        // class inherits from that base.
        super(MythicBukkit.inst(),"config/lang", "mythiccosmetics");
        // Assigned only after the super call returns, so the static helpers cannot reach this
        // object before the base constructor has finished.
        instance = this;
    }

    @Override
    public void reload() {
        // The base reload runs first, so the loop below queries the freshly loaded text rather
        // than the state from before the reload.
        super.reload();
        // Queries every LangKey once with its default and no arguments, then discards the result.
        // Whatever getString does when a path is looked up therefore happens for each constant
        // right after a reload, not only when that message is first shown. A newly added constant
        // is included here automatically.
        for(LangKey key : LangKey.values()) {
            get(key.key, key.defaultValue);
        }
    }

    /**
     * Catalogue of message paths with fallback text, grouped by prefixes such as command, shop,
     * cosmetic, menu and wardrobe. Defaults mix ampersand colour codes with angle-bracket tags.
     * The constant name is only for code and need not match its path: COMMAND_RELOAD_SUCCESS maps
     * to command.reload.reloaded. Changing a path string changes which entry is read, so text
     * stored under the old path is no longer used.
     */
    public enum LangKey {
        COMMAND_ADMIN_HELP_RELOAD("command.admin.help.reload", "&e/myc &areload &7► &7&oReloads everything"),
        COMMAND_BALANCE("command.balance", "You have {0}."),
        COMMAND_ADMIN_HELP_BUNDLE_INFO_SHOP("command.admin.help.bundle-info-shop", "&e/myc &ashop bundleinfo <bundle> &7► &7&oShow detailed bundle info"),
        COMMAND_ADMIN_HELP_BUNDLE_LIST_SHOP("command.admin.help.bundle-list-shop", "&e/myc &ashop bundlelist &7► &7&oList shop bundles"),
        /**
         * The default is split across lines but is still a single string argument. The
         * <gray>or</gray> tags are part of the text.
         */
        COMMAND_ADMIN_HELP_CREATE_SHOP(
                "command.admin.help.create-shop",
                "&e/myc &ashop create <id> <type> <cosmetic> <gray>or</gray> <id> -g <group> [type1,type2,...] <gray>or</gray> <id> -b <bundle> &7► &7&oCreate a shop NPC at your location"
        ),
        COMMAND_ADMIN_HELP_CURRENCY("command.admin.help.currency", "&e/myc &acurrency <add|take|set> <player> <amount> &7► &7&oModify native cosmetic currency"),
        COMMAND_ADMIN_HELP_INFO("command.admin.help.info", "&e/myc &ainfo &7► &7&oShow loaded cosmetic counts by type"),
        COMMAND_ADMIN_HELP_GROUP_INFO_SHOP("command.admin.help.group-info-shop", "&e/myc &ashop group info <group> &7► &7&oShow detailed shop group info"),
        COMMAND_ADMIN_HELP_INFO_SHOP("command.admin.help.info-shop", "&e/myc &ashop info <shop> &7► &7&oShow detailed shop info"),
        COMMAND_ADMIN_HELP_LIST_SHOP_NODES("command.admin.help.list-shop-nodes", "&e/myc &ashop node list <shop> &7► &7&oList a shop's extra display nodes"),
        COMMAND_ADMIN_HELP_LIST_SHOPS("command.admin.help.list-shops", "&e/myc &ashop list &7► &7&oList shop NPCs and groups"),
        COMMAND_ADMIN_HELP_MOVE_SHOP("command.admin.help.move-shop", "&e/myc &ashop move <shop> &7► &7&oMove a shop NPC to your current location"),
        COMMAND_ADMIN_HELP_REFRESH_SHOP_GROUP("command.admin.help.refresh-shop-group", "&e/myc &ashop group refresh <group> &7► &7&oForce refresh a shop group"),
        COMMAND_ADMIN_HELP_REMOVE_SHOP("command.admin.help.remove-shop", "&e/myc &ashop remove <id> &7► &7&oRemove a cosmetic shop NPC"),
        COMMAND_ADMIN_HELP_REMOVE_SHOP_NODE("command.admin.help.remove-shop-node", "&e/myc &ashop node remove <shop> <node> &7► &7&oRemove an extra display node"),
        COMMAND_ADMIN_HELP_RESTOCK_GROUP_SHOP("command.admin.help.restock-group-shop", "&e/myc &ashop group restock <group> &7► &7&oRefill stock for all shops in a group"),
        COMMAND_ADMIN_HELP_RESTOCK_SHOP("command.admin.help.restock-shop", "&e/myc &ashop restock <shop> &7► &7&oRefill stock for a shop"),
        COMMAND_ADMIN_HELP_SHOP_GROUP("command.admin.help.shop-group", "&e/myc &ashop group <info|refresh|restock> ... &7► &7&oManage shop groups"),
        COMMAND_ADMIN_HELP_SHOP_NODE("command.admin.help.shop-node", "&e/myc &ashop node <list|set|remove> ... &7► &7&oManage shop display nodes"),
        COMMAND_ADMIN_HELP_SHOP_OFFER("command.admin.help.shop-offer", "&e/myc &ashop offer <cosmetic|bundle|group|bundlemode> ... &7► &7&oManage a shop's offer"),
        COMMAND_ADMIN_HELP_SHOP_STOCK("command.admin.help.shop-stock", "&e/myc &ashop stock <set|remaining> ... &7► &7&oManage a shop's stock"),
        COMMAND_ADMIN_HELP_SET_SHOP_BUNDLE_MODE("command.admin.help.set-shop-bundle-mode", "&e/myc &ashop offer bundlemode <shop> <ALLOW|DISALLOW|ONLY|clear> &7► &7&oSet or clear a shop's bundle mode override"),
        COMMAND_ADMIN_HELP_SET_SHOP_OFFER_BUNDLE("command.admin.help.set-shop-offer-bundle", "&e/myc &ashop offer bundle <shop> <bundle> &7► &7&oSet a shop to a fixed bundle"),
        COMMAND_ADMIN_HELP_SET_SHOP_OFFER_COSMETIC("command.admin.help.set-shop-offer-cosmetic", "&e/myc &ashop offer cosmetic <shop> <type> <cosmetic> &7► &7&oSet a shop to a fixed cosmetic"),
        COMMAND_ADMIN_HELP_SET_SHOP_OFFER_GROUP("command.admin.help.set-shop-offer-group", "&e/myc &ashop offer group <shop> <group> [type1,type2,...] &7► &7&oSet a shop to use a group offer"),
        COMMAND_ADMIN_HELP_SET_SHOP_NODE("command.admin.help.set-shop-node", "&e/myc &ashop node set <shop> <node> &7► &7&oCreate or move an extra display node to your location"),
        COMMAND_ADMIN_HELP_SET_SHOP_STOCK_OVERRIDE("command.admin.help.set-shop-stock-override", "&e/myc &ashop stock set <shop> <default|TYPE|TYPE.rarity> <amount|clear> &7► &7&oSet or clear a stock override"),
        COMMAND_ADMIN_HELP_SET_SHOP_STOCK_REMAINING("command.admin.help.set-shop-stock-remaining", "&e/myc &ashop stock remaining <shop> <amount> &7► &7&oSet remaining stock for the current offer"),
        COMMAND_ADMIN_HELP_SET_SHOP_TYPES("command.admin.help.set-shop-types", "&e/myc &ashop settypes <shop> <type1,type2,...|clear> &7► &7&oSet or clear a grouped shop's type override"),
        COMMAND_ADMIN_HELP_SHOP("command.admin.help.shop", "&e/myc &ashop <open|create> ... &7► &7&oOpen or create cosmetic shop NPCs"),
        COMMAND_CREATE_SHOP_EXISTS("command.create-shop.exists", "A shop NPC with id '{0}' already exists."),
        COMMAND_CREATE_GROUP_SHOP_INVALID_TYPES("command.create-group-shop.invalid-types", "You must provide at least one valid cosmetic type."),
        COMMAND_CREATE_GROUP_SHOP_SUCCESS("command.create-group-shop.success", "Created grouped shop NPC '{0}' for group '{1}' with allowed types {2}."),
        COMMAND_CREATE_GROUP_SHOP_SYNTAX("command.create-group-shop.syntax", "Syntax: /mythiccosmetics shop create <id> -g <group> [type1,type2,...]"),
        COMMAND_CREATE_GROUP_SHOP_UNKNOWN_GROUP("command.create-group-shop.unknown-group", "Shop group '{0}' does not exist."),
        COMMAND_CREATE_BUNDLE_SHOP_NOT_FOUND("command.create-bundle-shop.not-found", "Shop bundle '{0}' does not exist."),
        COMMAND_CREATE_BUNDLE_SHOP_SUCCESS("command.create-bundle-shop.success", "Created bundle shop NPC '{0}' for bundle '{1}'."),
        COMMAND_CREATE_BUNDLE_SHOP_SYNTAX("command.create-bundle-shop.syntax", "Syntax: /mythiccosmetics shop create <id> -b <bundle>"),
        COMMAND_CREATE_SHOP_SUCCESS("command.create-shop.success", "Created shop NPC '{0}' for {1} {2}."),
        COMMAND_CREATE_SHOP_SYNTAX(
                "command.create-shop.syntax",
                "Syntax: /mythiccosmetics shop create <id> <type> <cosmetic> or /mythiccosmetics shop create <id> -g <group> [type1,type2,...] or /mythiccosmetics shop create <id> -b <bundle>"
        ),
        COMMAND_GROUP_INFO_SHOP_NOT_FOUND("command.group-info-shop.not-found", "Shop group '{0}' was not found."),
        COMMAND_GROUP_INFO_SHOP_SYNTAX("command.group-info-shop.syntax", "Syntax: /mythiccosmetics shop group info <group>"),
        COMMAND_INFO_BUNDLE_SHOP_NOT_FOUND("command.info-bundle-shop.not-found", "Shop bundle '{0}' was not found."),
        COMMAND_INFO_BUNDLE_SHOP_SYNTAX("command.info-bundle-shop.syntax", "Syntax: /mythiccosmetics shop bundleinfo <bundle>"),
        COMMAND_INFO_SHOP_NOT_FOUND("command.info-shop.not-found", "Shop NPC '{0}' was not found."),
        COMMAND_INFO_SHOP_SYNTAX("command.info-shop.syntax", "Syntax: /mythiccosmetics shop info <shop>"),
        COMMAND_LIST_SHOP_NODES_SYNTAX("command.list-shop-nodes.syntax", "Syntax: /mythiccosmetics shop node list <shop>"),
        COMMAND_MOVE_SHOP_FAILED("command.move-shop.failed", "Could not move shop NPC '{0}'."),
        COMMAND_MOVE_SHOP_SUCCESS("command.move-shop.success", "Moved shop NPC '{0}' to your current location."),
        COMMAND_MOVE_SHOP_SYNTAX("command.move-shop.syntax", "Syntax: /mythiccosmetics shop move <shop>"),
        COMMAND_SET_SHOP_OFFER_BUNDLE_FAILED("command.set-shop-offer-bundle.failed", "Could not set shop NPC '{0}' to that bundle."),
        COMMAND_SET_SHOP_OFFER_BUNDLE_SUCCESS("command.set-shop-offer-bundle.success", "Set shop NPC '{0}' to fixed bundle '{1}'."),
        COMMAND_SET_SHOP_OFFER_BUNDLE_SYNTAX("command.set-shop-offer-bundle.syntax", "Syntax: /mythiccosmetics shop offer bundle <shop> <bundle>"),
        COMMAND_SET_SHOP_OFFER_COSMETIC_FAILED("command.set-shop-offer-cosmetic.failed", "Could not set shop NPC '{0}' to that cosmetic."),
        COMMAND_SET_SHOP_OFFER_COSMETIC_SUCCESS("command.set-shop-offer-cosmetic.success", "Set shop NPC '{0}' to fixed cosmetic {1} {2}."),
        COMMAND_SET_SHOP_OFFER_COSMETIC_SYNTAX("command.set-shop-offer-cosmetic.syntax", "Syntax: /mythiccosmetics shop offer cosmetic <shop> <type> <cosmetic>"),
        COMMAND_SET_SHOP_OFFER_GROUP_FAILED("command.set-shop-offer-group.failed", "Could not set shop NPC '{0}' to that group."),
        COMMAND_SET_SHOP_OFFER_GROUP_SUCCESS("command.set-shop-offer-group.success", "Set shop NPC '{0}' to group '{1}' with allowed types {2}."),
        COMMAND_SET_SHOP_OFFER_GROUP_SYNTAX("command.set-shop-offer-group.syntax", "Syntax: /mythiccosmetics shop offer group <shop> <group> [type1,type2,...]"),
        COMMAND_SET_SHOP_BUNDLE_MODE_FAILED("command.set-shop-bundle-mode.failed", "Could not update the bundle mode for shop NPC '{0}'."),
        COMMAND_SET_SHOP_BUNDLE_MODE_INVALID("command.set-shop-bundle-mode.invalid", "You must provide ALLOW, DISALLOW, ONLY, or clear."),
        COMMAND_SET_SHOP_BUNDLE_MODE_SUCCESS("command.set-shop-bundle-mode.success", "Set the bundle mode for shop NPC '{0}' to {1}."),
        COMMAND_SET_SHOP_BUNDLE_MODE_SYNTAX("command.set-shop-bundle-mode.syntax", "Syntax: /mythiccosmetics shop offer bundlemode <shop> <ALLOW|DISALLOW|ONLY|clear>"),
        COMMAND_REFRESH_SHOP_GROUP_FAILED("command.refresh-shop-group.failed", "Could not refresh shop group '{0}'."),
        COMMAND_REFRESH_SHOP_GROUP_NOT_FOUND("command.refresh-shop-group.not-found", "Shop group '{0}' was not found."),
        COMMAND_REFRESH_SHOP_GROUP_SUCCESS("command.refresh-shop-group.success", "Refreshed shop group '{0}'."),
        COMMAND_REFRESH_SHOP_GROUP_SYNTAX("command.refresh-shop-group.syntax", "Syntax: /mythiccosmetics shop group refresh <group>"),
        COMMAND_REMOVE_SHOP_FAILED("command.remove-shop.failed", "Could not remove shop NPC '{0}'."),
        COMMAND_REMOVE_SHOP_NOT_FOUND("command.remove-shop.not-found", "Shop NPC '{0}' was not found."),
        /**
         * Placeholder indices run out of sentence order here: {1} comes before {0}, so callers
         * pass the shop first and the node second. With the arguments lobby and hat, the default
         * reads Could not remove display node 'hat' from shop NPC 'lobby'.
         */
        COMMAND_REMOVE_SHOP_NODE_FAILED("command.remove-shop-node.failed", "Could not remove display node '{1}' from shop NPC '{0}'."),
        COMMAND_REMOVE_SHOP_NODE_MAIN_FORBIDDEN("command.remove-shop-node.main-forbidden", "The main display node is implicit and cannot be removed."),
        COMMAND_REMOVE_SHOP_NODE_SUCCESS("command.remove-shop-node.success", "Removed display node '{1}' from shop NPC '{0}'."),
        COMMAND_REMOVE_SHOP_NODE_SYNTAX("command.remove-shop-node.syntax", "Syntax: /mythiccosmetics shop node remove <shop> <node>"),
        COMMAND_REMOVE_SHOP_SUCCESS("command.remove-shop.success", "Removed shop NPC '{0}'."),
        COMMAND_REMOVE_SHOP_SYNTAX("command.remove-shop.syntax", "Syntax: /mythiccosmetics shop remove <id>"),
        /**
         * Also out of sentence order: with the arguments spawn and 4, the default reads Restocked
         * 4 shops in group 'spawn'.
         */
        COMMAND_RESTOCK_GROUP_SHOP_SUCCESS("command.restock-group-shop.success", "Restocked {1} shops in group '{0}'."),
        COMMAND_RESTOCK_GROUP_SHOP_SYNTAX("command.restock-group-shop.syntax", "Syntax: /mythiccosmetics shop group restock <group>"),
        COMMAND_RESTOCK_SHOP_FAILED("command.restock-shop.failed", "Could not restock shop NPC '{0}'."),
        COMMAND_RESTOCK_SHOP_SUCCESS("command.restock-shop.success", "Restocked shop NPC '{0}'."),
        COMMAND_RESTOCK_SHOP_SYNTAX("command.restock-shop.syntax", "Syntax: /mythiccosmetics shop restock <shop>"),
        COMMAND_SET_SHOP_STOCK_INVALID("command.set-shop-stock.invalid", "Invalid stock amount."),
        COMMAND_SET_SHOP_STOCK_OVERRIDE_FAILED("command.set-shop-stock-override.failed", "Could not update stock overrides for shop NPC '{0}'."),
        COMMAND_SET_SHOP_STOCK_OVERRIDE_INVALID_PATH("command.set-shop-stock-override.invalid-path", "Stock path must be default, TYPE, or TYPE.rarity."),
        COMMAND_SET_SHOP_STOCK_OVERRIDE_SUCCESS("command.set-shop-stock-override.success", "Updated stock override '{1}' for shop NPC '{0}' to {2}."),
        COMMAND_SET_SHOP_STOCK_OVERRIDE_SYNTAX("command.set-shop-stock-override.syntax", "Syntax: /mythiccosmetics shop stock set <shop> <default|TYPE|TYPE.rarity> <amount|clear>"),
        COMMAND_SET_SHOP_STOCK_REMAINING_FAILED("command.set-shop-stock-remaining.failed", "Could not set remaining stock for shop NPC '{0}'. Make sure the shop has stock configured."),
        COMMAND_SET_SHOP_STOCK_REMAINING_SUCCESS("command.set-shop-stock-remaining.success", "Set remaining stock for shop NPC '{0}' to {1}."),
        COMMAND_SET_SHOP_STOCK_REMAINING_SYNTAX("command.set-shop-stock-remaining.syntax", "Syntax: /mythiccosmetics shop stock remaining <shop> <amount>"),
        COMMAND_SET_SHOP_TYPES_FAILED("command.set-shop-types.failed", "Could not update AllowedTypes for shop NPC '{0}'."),
        COMMAND_SET_SHOP_NODE_FAILED("command.set-shop-node.failed", "Could not set display node '{1}' for shop NPC '{0}'."),
        COMMAND_SET_SHOP_NODE_MAIN_FORBIDDEN("command.set-shop-node.main-forbidden", "The main display node is implicit and cannot be edited directly."),
        COMMAND_SET_SHOP_NODE_SUCCESS("command.set-shop-node.success", "Set display node '{1}' for shop NPC '{0}' from your current location."),
        COMMAND_SET_SHOP_NODE_SYNTAX("command.set-shop-node.syntax", "Syntax: /mythiccosmetics shop node set <shop> <node>"),
        COMMAND_SET_SHOP_TYPES_INVALID("command.set-shop-types.invalid", "You must provide one or more valid cosmetic types, or 'clear'."),
        COMMAND_SET_SHOP_TYPES_NOT_GROUPED("command.set-shop-types.not-grouped", "Shop NPC '{0}' is not a grouped shop."),
        COMMAND_SET_SHOP_TYPES_SUCCESS("command.set-shop-types.success", "Updated AllowedTypes for shop NPC '{0}' to {1}."),
        COMMAND_SET_SHOP_TYPES_SYNTAX("command.set-shop-types.syntax", "Syntax: /mythiccosmetics shop settypes <shop> <type1,type2,...|clear>"),
        COMMAND_ADMIN_HELP_SINGLE_SHOP("command.admin.help.single-shop", "&e/myc &ashop open <player> <type> <id> &7► &7&oOpen a single-item cosmetic shop"),
        COMMAND_ADMIN_HELP_VERSION("command.admin.help.version", "&e/myc &aversion &7► &7&oPlugin version information"),
        COMMAND_CURRENCY_FAILED("command.currency.failed", "Could not modify that player's currency."),
        COMMAND_CURRENCY_INVALID_AMOUNT("command.currency.invalid-amount", "Invalid currency amount."),
        COMMAND_CURRENCY_SUCCESS("command.currency.success", "{0} now has {1} cosmetic currency."),
        COMMAND_CURRENCY_SYNTAX("command.currency.syntax", "Syntax: /mythiccosmetics currency <add|take|set> <player> <amount>"),
        COMMAND_DYE_INVALID_COLOR("command.dye.invalid-color", "Invalid dye color"),
        COMMAND_DYE_NOT_DYEABLE("command.dye.not-dyeable", "The cosmetic you're wearing isn't dyeable!"),
        COMMAND_DYE_NOT_EQUIPPED("command.dye.not-equipped", "You don't have that type of cosmetic equipped!"),
        COMMAND_DYE_SYNTAX("command.dye.syntax", "Syntax: /mythiccosmetics dye <type> <#hex>"),
        COMMAND_EMOTE_DISABLED("command.emote.disabled", "The /emote command is currently disabled."),
        COMMAND_EMOTE_NOT_FOUND("command.emote.not-found", "Emote '{0}' was not found."),
        COMMAND_EMOTE_SYNTAX("command.emote.syntax", "Syntax: /emote [emote_name]"),
        COMMAND_EQUIP_NOT_FOUND("command.equip.not-found", "Specified cosmetic was not found"),
        COMMAND_EQUIP_NOT_UNLOCKED("command.equip.not-unlocked", "You have not unlocked that cosmetic!"),
        COMMAND_EQUIP_SUCCESS("command.equip.success", "Equipped {0} {1}"),
        COMMAND_EQUIP_SYNTAX("command.equip.syntax", "Syntax: /mythiccosmetics equip <type> <cosmetic>"),
        COMMAND_ERROR_INVALID_COSMETIC_TYPE("command.error.invalid-cosmetic-type", "Invalid cosmetic type"),
        COMMAND_FOOTER("command.footer",  "<yellow><strikethrough>--------------------------------------</strikethrough>"),
        /**
         * Tags open and close inside the string. Strikethrough ends before the bold title and
         * restarts after it, so an edit to one segment must keep those pairs balanced.
         */
        COMMAND_HEADER("command.header", "<yellow><strikethrough>------------<gold>=====</strikethrough> <bold><#42A8E8>MythicCosmetics</bold> <strikethrough><gold>=====<yellow>------------</strikethrough>"),
        COMMAND_INFO_TITLE("command.info.title", "<gold><bold>Cosmetics Overview"),
        COMMAND_INFO_EDITION("command.info.edition", "<gray>Edition: <white>{0}"),
        COMMAND_INFO_TOTAL("command.info.total", "<gray>Total Loaded: <white>{0}"),
        COMMAND_INFO_TYPES("command.info.types", "<gray>Loaded Types: <white>{0}"),
        COMMAND_INFO_BREAKDOWN("command.info.breakdown", "<gold><bold>Type Breakdown"),
        /**
         * {2} sits directly after {1} with no separator, so any spacing before the third argument
         * must come from the argument itself. With HAT, 12 and (x), the visible text is - HAT:
         * 12(x).
         */
        COMMAND_INFO_TYPE_COUNT("command.info.type-count", "<dark_gray>- <yellow>{0}<gray>: <white>{1}{2}"),
        COMMAND_MOUNT_DISABLED("command.mount.disabled", "The /mount command is currently disabled."),
        COMMAND_MOUNT_DISMISSED("command.mount.dismissed", "Dismissed your mount."),
        COMMAND_MOUNT_NOT_EQUIPPED("command.mount.not-equipped", "You do not have a mount equipped."),
        COMMAND_MOUNT_SUMMONED("command.mount.summoned", "Summoned your mount {0}."),
        COMMAND_PET_DISABLED("command.pet.disabled", "The /pet command is currently disabled."),
        COMMAND_PET_DISMISSED("command.pet.dismissed", "Dismissed your pet."),
        COMMAND_PET_NOT_EQUIPPED("command.pet.not-equipped", "You do not have a pet equipped."),
        COMMAND_PET_SUMMONED("command.pet.summoned", "Summoned your pet {0}."),
        /**
         * Ends in a space, so text appended after the prefix starts separated from the closing
         * bracket.
         */
        COMMAND_PREFIX("command.prefix", "<bold><white>[<#42A8E8>MythicCosmetics<white>]</bold> "),
        COMMAND_RELOAD_SUCCESS("command.reload.reloaded","MCCosmetics has been reloaded."),
        COMMAND_SINGLE_SHOP_OPENED("command.single-shop.opened", "Opened the shop for {0} {1} for {2}."),
        COMMAND_SINGLE_SHOP_SYNTAX("command.single-shop.syntax", "Syntax: /mythiccosmetics shop open [player_name] [type] [id]"),
        COMMAND_UNLOCK_ALREADY("command.unlock.already", "{0} already has that cosmetic unlocked."),
        COMMAND_UNLOCK_RANDOM_NONE_AVAILABLE("command.unlock-random.none-available", "{0} has no locked cosmetics available for that type."),
        COMMAND_UNLOCK_RANDOM_SUCCESS("command.unlock-random.success", "Unlocked random {0} {1} for {2}."),
        COMMAND_UNLOCK_RANDOM_SYNTAX("command.unlock-random.syntax", "Syntax: /mythiccosmetics unlockrandom [player_name] [type]"),
        COMMAND_UNLOCK_PLAYER_NOT_FOUND("command.unlock.player-not-found", "That player must be online."),
        COMMAND_UNLOCK_SUCCESS("command.unlock.success", "Unlocked {0} {1} for {2}."),
        COMMAND_UNLOCK_SYNTAX("command.unlock.syntax", "Syntax: /mythiccosmetics unlock [player_name] [type] [id]"),
        COMMAND_UNEQUIP_SUCCESS("command.unequip.success", "Unequipped your {0}"),
        COMMAND_UNEQUIP_SYNTAX("command.unequip.syntax", "Syntax: /mythiccosmetics unequip <type>"),
        COMMAND_VERSION_DEV_BUILD("command.version.is-dev-build", "&6Is Dev Build&f: {0}"),
        COMMAND_VERSION_PLUGIN_BUILD("command.version.plugin-build", "&6Plugin Build&f: {0}"),
        COMMAND_VERSION_PLUGIN_VERSION("command.version.plugin-version", "&6Plugin Version&f: {0}"),
        COMMAND_VERSION_PREMIUM("command.version.is-premium", "&6Is Premium&f: {0}"),
        COMMAND_VERSION_SERVER_VERSION("command.version.server-version", "&6Server Version&f: {0}"),
        COMMAND_VERSION_SUPPORTED("command.version.supported", "&6Supported Version&f: {0}"),
        CURRENCY_NATIVE_ONLY("currency.native-only", "That action only works when Configuration.Shop.CurrencyType is NATIVE."),
        COSMETIC_NOT_UNLOCKED("cosmetic.not-unlocked", "<red>Not Unlocked"),
        COSMETIC_NOT_UNLOCKED_ERROR("cosmetic.not-unlocked-error", "You haven't unlocked that cosmetic!"),
        COSMETIC_SELECTION_LEFT_CLICK_EQUIP("cosmetic.selection.left-click-equip", "<gray>Left Click to Equip"),
        COSMETIC_SELECTION_RIGHT_CLICK_CUSTOMIZE("cosmetic.selection.right-click-customize", "<gray>Right Click to Customize"),
        SHOP_ALREADY_UNLOCKED("shop.already-unlocked", "You already own that cosmetic."),
        SHOP_BALANCE_LINE("shop.balance-line", "<green>Balance: <yellow>{0}"),
        SHOP_CANNOT_PURCHASE("shop.cannot-purchase", "That cosmetic cannot be purchased."),
        SHOP_INSUFFICIENT_FUNDS("shop.insufficient-funds", "You do not have enough currency."),
        SHOP_IN_STOCK("shop.in-stock", "In Stock"),
        SHOP_OUT_OF_STOCK("shop.out-of-stock", "That shop is out of stock."),
        SHOP_BUNDLE_TYPE("shop.bundle-type", "Bundle"),
        SHOP_PRICE_LINE("shop.price-line", "<gold>Price: <yellow>{0}"),
        SHOP_PURCHASE_SUCCESS("shop.purchase.success", "Purchased {0} for {1}."),
        SHOP_SOLD_OUT("shop.sold-out", "Sold Out"),
        SHOP_STOCK_LINE("shop.stock-line", "<gray>Stock: <white>{0}"),
        SHOP_UNAVAILABLE("shop.unavailable", "That shop is currently out of stock."),
        COSMETIC_SET_YOUR("cosmetic.set.your", "Set your {0} to {1}"),
        /**
         * Holds a single word rather than a sentence. It still goes through the same path lookup,
         * so a language file can replace it like any other message.
         */
        EDITOR_CANCEL_WORD("editor.cancel-word", "cancel"),
        COSMETIC_EMOTE_NOT_UNLOCKED("cosmetic.emote.not-unlocked", "You haven't unlocked that emote yet!"),
        COSMETIC_EMOTE_PLAYING("cosmetic.emote.playing", "Now playing emote: {0}"),
        COSMETIC_SPRAY_NOT_FOUND("cosmetic.spray.not-found", "<bold><red>Spray not found!</red></bold>"),
        COMMAND_SPRAY_SYNTAX("command.spray.syntax", "Syntax: /mythiccosmetics spray <spray>"),
        COSMETIC_SPRAY_USE("cosmetic.spray.use", "Using spray {0}..."),
        COSMETIC_SPRAY_ERROR_NO_IMAGE_SPECIFIED("cosmetic.spray.error.no-image-specified", "No image specified for spray {0}"),
        COSMETIC_SPRAY_ERROR_IMAGE_NOT_FOUND("cosmetic.spray.error.image-not-found", "Image {0} for spray {1} was not found"),

        MENU_FILTER_CANCEL_HINT("menu.filter.cancel-hint", "<gray>Type {0} to abort filtering."),
        MENU_FILTER_PROMPT("menu.filter.prompt", "Type in the text you'd like to search for:"),
        /**
         * Three separate keys instead of one multi-line value, so each line can be translated or
         * blanked on its own. A blanked line is skipped by the send helpers.
         */
        WARDROBE_ENTER_LINE_1("wardrobe.enter.line-1", "You're now in Wardrobe Mode!"),
        WARDROBE_ENTER_LINE_2("wardrobe.enter.line-2", "Cosmetics equipped will go on your mannequin"),
        WARDROBE_ENTER_LINE_3("wardrobe.enter.line-3", "To exit, type the command again or walk away"),
        WARDROBE_EXIT("wardrobe.exit", "You exited Wardrobe Mode"),
        WARDROBE_SET_COSMETIC("wardrobe.cosmetic.set", "Set wardrobe {0} to {1}"),
        WARDROBE_DISABLED("wardrobe.disabled", "The wardrobe is currently disabled"),
        WARDROBE_INLINE_DISABLED("wardrobe.inline-disabled", "The inline wardrobe is disabled"),
        WARDROBE_ROOM_NOT_FOUND("wardrobe.room.not-found", "Wardrobe room not found"),
        WARDROBE_ROOM_NOT_SETUP("wardrobe.room.not-setup", "This wardrobe room has not been fully set up yet"),
        WARDROBE_ROOM_NO_PERMISSION("wardrobe.room.no-permission", "You don't have permission to use this wardrobe"),
        /**
         * The lone semicolon closes the constant list after the trailing comma, so new constants
         * can be appended above it without editing the previous line.
         */
        ;

        /**
         * Lombok generates getKey and getDefaultValue for outside callers. MCCLang itself reads
         * the private fields directly, which Java permits because the enum is nested inside it.
         */
        @Getter private String key;
        @Getter private String defaultValue;

        /**
         * Stores both strings exactly as given; nothing here checks that paths are unique across
         * constants or that the fallback text is non-null.
         */
        private LangKey(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

    }

}
