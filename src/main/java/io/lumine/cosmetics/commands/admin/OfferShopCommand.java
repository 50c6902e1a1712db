/*
 * Groups the shop-offer setters under the token "offer". The constructor attaches four children
 * (bundle, bundle mode, cosmetic, group) with this instance as parent. The handler itself sends
 * one help line for each of those children, built from language keys.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.config.MCCLang.LangKey;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public class OfferShopCommand extends Command<MCCosmeticsPlugin> {

    public OfferShopCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);

        // Passing this as the parent nests each setter under "offer". A new offer setter needs
        // both a registration here and a help line below.
        addSubCommands(
            new SetShopOfferBundleCommand(this),
            new SetShopOfferBundleModeCommand(this),
            new SetShopOfferCosmeticCommand(this),
            new SetShopOfferGroupCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The help lines run cosmetic, bundle, group, bundle mode, which does not follow the
        // registration order. The lines are built from MCCLang keys, so their wording comes from
        // the language config.
        Component[] msg = new Component[] {
            Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_SET_SHOP_OFFER_COSMETIC)),
            Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_SET_SHOP_OFFER_BUNDLE)),
            Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_SET_SHOP_OFFER_GROUP)),
            Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_SET_SHOP_BUNDLE_MODE))
        };
        CommandHelper.sendCommandMessage(sender, msg);
        // Always reports handled after sending help, whatever the arguments were.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythiccosmetics.command.admin";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "offer";
    }
}
