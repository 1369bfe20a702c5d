/*
 * Reads config.yml once into public final fields. The hosting mode and self-host address come
 * either from a nested hosting section or from the older top-level resource-pack keys, and older
 * key names serve as defaults for newer ones. Two flags record which older forms were seen so the
 * caller can warn. packUrl turns the chosen mode into a download address.
 */
package net.syvotro.infinityAssets;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Le as configuracoes do config.yml numa fotografia imutavel. Aceita tanto as
 * chaves antigas (host/port) quanto o formato completo do ItemsAdder
 * (hosting.self-host.server-ip / pack-port).
 */
public final class Settings {

    public enum Hosting { NO_HOST, SELF_HOST, EXTERNAL_HOST }

    public final Hosting hosting;
    public final String selfHostIp;
    public final int selfHostPort;
    public final boolean appendPort;
    public final boolean blockNonGameRequests;
    public final String externalUrl;

    public final boolean applyOnJoin;
    public final int delayTicks;
    public final boolean kickOnDecline;
    public final boolean kickOnFail;
    public final String promptMessage;
    public final String packUuid;

    public final List<String> ignoredExtensions;
    public final List<String> foldersPriority;
    public final List<String> mergeOtherPluginsFolders;

    public final String dictionaryLang;
    public final boolean fontImagesInChat;
    public final boolean fontImagesInItems;
    public final boolean craftingEnabled;
    public final boolean cookingEnabled;
    public final boolean smithingEnabled;
    public final boolean unlockRecipes;
    public final int maxFurniturePerChunk;
    public final boolean attributesAsDisplayedValues;

    public final boolean simpleSelfHostFallback;
    public final boolean usedLegacyKeys;

    public Settings(FileConfiguration c) {
        ConfigurationSection rp = c.getConfigurationSection("resource-pack");
        // createSection adds an empty section to the in-memory config, so every lookup below falls
        // to its default instead of failing on null.
        if (rp == null) rp = c.createSection("resource-pack");
        // seccao "hosting" (self-host/simple_self_host/external-host/no-host);
        // sem ela, as mesmas chaves sao lidas direto de resource-pack.
        ConfigurationSection hostingSec = rp.getConfigurationSection("hosting");
        // Without a hosting section, the same relative keys such as self-host.enabled are read
        // directly under resource-pack.
        if (hostingSec == null) hostingSec = rp; // fallback p/ formato antigo (chaves no topo)

        // hosting mode (aceita as duas formas)
        if (hostingSec.getBoolean("external-host.enabled", false)) {
            hosting = Hosting.EXTERNAL_HOST;
        } else if (hostingSec.getBoolean("self-host.enabled", false)
                || hostingSec.getBoolean("simple_self_host.enabled", false)) {
            hosting = Hosting.SELF_HOST;
        } else if (hostingSec.getBoolean("no-host.enabled", false)) {
            hosting = Hosting.NO_HOST;
        } else {
            hosting = Hosting.SELF_HOST; // padrao: servir o zip a partir deste servidor
        }
        // True whenever the simple variant is enabled without self-host, even if external-host
        // wins the mode choice.
        simpleSelfHostFallback = !hostingSec.getBoolean("self-host.enabled", false)
                && hostingSec.getBoolean("simple_self_host.enabled", false);

        // compat: chaves antigas em resource-pack.host/.port (no topo).
        // Ip onde o pack e servido: self-host.server-ip (como no ItemsAdder); se
        // estiver vazio ou "auto", cai em simple_self_host.server_address.
        usedLegacyKeys = rp.contains("host") || rp.contains("port");
        String ip = hostingSec.getString("self-host.server-ip");
        // The legacy host applies only when the new server-ip key is absent, so the new key wins
        // when both exist.
        if (usedLegacyKeys && !hostingSec.contains("self-host.server-ip")) {
            ip = rp.getString("host");
        }
        // A missing, blank or auto address falls back to the simple variant's server_address,
        // default 127.0.0.1.
        if (ip == null || ip.isBlank() || ip.equalsIgnoreCase("auto")) {
            ip = hostingSec.getString("simple_self_host.server_address", "127.0.0.1");
        }
        // That fallback can itself be auto, which is replaced with 127.0.0.1.
        this.selfHostIp = ip.equalsIgnoreCase("auto") ? "127.0.0.1" : ip;
        // pack-port novo (ItemsAdder), senao chave legada "port", senao 8163.
        this.selfHostPort = hostingSec.getInt("self-host.pack-port", rp.getInt("port", 8163));
        this.appendPort = hostingSec.getBoolean("self-host.append-port", true);
        this.blockNonGameRequests = hostingSec.getBoolean("self-host.protection.block_non_game_requests",
                hostingSec.getBoolean("simple_self_host.optimization.block_non_game_requests", false));
        this.externalUrl = hostingSec.getString("external-host.url", "");

        // Same pattern: new key, else old key, else the literal default.
        this.applyOnJoin = rp.getBoolean("auto_apply.enabled", rp.getBoolean("apply-on-join", true));
        // Negative delays are clamped, e.g. -5 becomes 0.
        this.delayTicks = Math.max(0, rp.getInt("auto_apply.delay_ticks", rp.getInt("delay-ticks", 1)));
        // The legacy force key only acts as the default when kick-player-on-decline is absent.
        this.kickOnDecline = rp.getBoolean("kick-player-on-decline", rp.getBoolean("force", false));
        this.kickOnFail = rp.getBoolean("kick-player-on-fail", false);
        this.promptMessage = rp.getString("prompt-message", "");
        this.packUuid = rp.getString("uuid", "d69238f2-b7ce-30b0-8262-17cd9490f29d");

        // A missing key yields an empty list.
        this.ignoredExtensions = rp.getStringList("zip.ignore-files-ext");
        this.foldersPriority = rp.getStringList("zip.contents-folders-priority");
        this.mergeOtherPluginsFolders = rp.getStringList("zip.merge_other_plugins_resourcepacks_folders");

        this.dictionaryLang = c.getString("config_files.dictionaries-lang", "en");
        this.fontImagesInChat = c.getBoolean("font_images.chat.enabled", true);
        this.fontImagesInItems = c.getBoolean("font_images.customitem_name_and_lore.enabled", true);
        this.craftingEnabled = c.getBoolean("recipes.crafting.enabled", true);
        this.cookingEnabled = c.getBoolean("recipes.cooking.enabled", true);
        this.smithingEnabled = c.getBoolean("recipes.smithing.enabled", true);
        this.unlockRecipes = c.getBoolean("recipes.custom-recipes.unlock.automatically", true);
        this.maxFurniturePerChunk = c.getInt("entities.max_furniture_per_chunk", 20);
        this.attributesAsDisplayedValues = c.getBoolean("items.attribute_modifiers_as_displayed_values", true);
    }

    /** URL de download do zip conforme o metodo de hosting, ou null em NO_HOST. */
    public String packUrl() {
        return switch (hosting) {
            case NO_HOST -> null;
            case SELF_HOST -> "http://" + selfHostIp + (appendPort ? ":" + selfHostPort : "") + "/generated.zip";
            // A blank external URL yields null, the same as NO_HOST.
            case EXTERNAL_HOST -> externalUrl == null || externalUrl.isBlank() ? null : externalUrl;
        };
    }
}
