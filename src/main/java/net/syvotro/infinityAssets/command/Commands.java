/*
 * Routes the plugin's slash commands by their registered name to private handlers, and offers tab
 * completion for the same commands. Handlers check permissions and resolve a target player from
 * the arguments. They then call the plugin's registry, menus, item factory or pack service. Giving
 * items looks an item up by id, clamps the amount and hands it out in stacks, dropping what the
 * inventory can't take. Completion builds candidates for the current argument position and filters
 * them by the prefix typed so far.
 */
package net.syvotro.infinityAssets.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.syvotro.infinityAssets.InfinityAssets;
import net.syvotro.infinityAssets.content.CustomCategory;
import net.syvotro.infinityAssets.content.CustomItem;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Comandos /ia /iaget /iagive /iazip /iareload /iatexture /iatag. */
public final class Commands implements TabExecutor {

	private final InfinityAssets plugin;

	public Commands(InfinityAssets plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Dispatch uses the registered name rather than the typed label, so aliases reach the same
		// handler. Only unknown names return false. Handled commands return true even after an
		// error message, so Bukkit adds no usage text.
		switch (command.getName().toLowerCase(Locale.ROOT)) {
			case "ia" -> ia(sender, args);
			case "iaget" -> iaget(sender, args);
			case "iagive" -> iagive(sender, args);
			case "iazip" -> {
				sender.sendMessage(ChatColor.YELLOW + "Recarregando configs e gerando o resource pack...");
				plugin.reload(true, sender);
			}
			case "iareload" -> plugin.reload(false, sender);
			case "iatexture" -> iatexture(sender, args);
			case "iatag" -> iatag(sender);
			default -> { return false; }
		}
		return true;
	}

	// ---- /ia ---------------------------------------------------------------

	private void ia(CommandSender sender, String[] args) {
		Player target;
		// A second argument targets another player and needs the "others" permission. Because any
		// first argument also needs the category permission, both are required in that case.
		// Without it the sender is the target, so the console gets "not found".
		if (args.length >= 2) {
			if (!sender.hasPermission("ia.user.ia.categories.others")) {
				sender.sendMessage(ChatColor.RED + "Sem permissao.");
				return;
			}
			target = Bukkit.getPlayerExact(args[1]);
		} else {
			target = (sender instanceof Player p) ? p : null;
		}
		if (target == null) {
			sender.sendMessage(ChatColor.RED + "Jogador nao encontrado.");
			return;
		}

		// Naming a category needs a permission, but opening the main menu with no arguments is not
		// checked here.
		if (args.length >= 1) {
			if (!sender.hasPermission("ia.user.ia.categories")) {
				sender.sendMessage(ChatColor.RED + "Sem permissao.");
				return;
			}
			CustomCategory c = findCategory(args[0]);
			if (c == null) {
				sender.sendMessage(ChatColor.RED + "Categoria '" + args[0] + "' nao encontrada.");
				return;
			}
			plugin.menus().openCategory(target, c, 0);
		} else {
			plugin.menus().openMain(target);
		}
	}

	/**
	 * Tries the lowercased name as a map key first, then scans for a category whose id equals it,
	 * in case keys and ids differ. For example, "Blocks" becomes "blocks". Returns null when
	 * neither matches.
	 */
	private CustomCategory findCategory(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		CustomCategory c = plugin.registry().categories().get(n);
		if (c != null) return c;
		for (CustomCategory x : plugin.registry().categories().values()) {
			if (x.id().equals(n)) return x;
		}
		return null;
	}

	// ---- /iaget /iagive ----------------------------------------------------

	private void iaget(CommandSender sender, String[] args) {
		if (!(sender instanceof Player p)) {
			sender.sendMessage(ChatColor.RED + "Use /iagive pelo console.");
			return;
		}
		if (args.length < 1) {
			sender.sendMessage(ChatColor.RED + "Uso: /iaget <item> [quantidade]");
			return;
		}
		give(sender, p, args[0], args.length >= 2 ? args[1] : "1", false);
	}

	private void iagive(CommandSender sender, String[] args) {
		if (args.length < 2) {
			sender.sendMessage(ChatColor.RED + "Uso: /iagive <jogador> <item> [quantidade] [silent]");
			return;
		}
		Player target = Bukkit.getPlayerExact(args[0]);
		if (target == null) {
			sender.sendMessage(ChatColor.RED + "Jogador '" + args[0] + "' nao encontrado.");
			return;
		}
		// Silent mode is only recognised as the fourth argument, compared case-insensitively.
		boolean silent = args.length >= 4 && args[3].equalsIgnoreCase("silent");
		give(sender, target, args[1], args.length >= 3 ? args[2] : "1", silent);
	}

	private void give(CommandSender sender, Player target, String id, String amountStr, boolean silent) {
		CustomItem item = plugin.registry().getItem(id);
		if (item == null) {
			sender.sendMessage(ChatColor.RED + "Item '" + id + "' nao encontrado.");
			return;
		}
		int amount;
		try {
			// Clamps to 1..6400: "0" or "-5" become 1 and "9999" becomes 6400. Text that is not an
			// integer, including numbers too large for an int, falls back to 1.
			amount = Math.max(1, Math.min(6400, Integer.parseInt(amountStr)));
		} catch (NumberFormatException e) {
			amount = 1;
		}
		// entrega em stacks respeitando o maxStackSize do item criado; o excedente cai no chao
		int maxStack = Math.max(1, plugin.factory().create(item, 1).getMaxStackSize());
		// With 100 items and a max of 64, the loop adds one stack of 64 and then one of 36.
		// addItem returns what didn't fit, and that is dropped at the player's feet.
		for (int left = amount; left > 0; ) {
			int n = Math.min(left, maxStack);
			ItemStack stack = plugin.factory().create(item, n);
			target.getInventory().addItem(stack).values()
					.forEach(x -> target.getWorld().dropItem(target.getLocation(), x));
			left -= n;
		}
		if (!silent) {
			// Reports the clamped amount, which counts any items that were dropped.
			sender.sendMessage(ChatColor.GREEN + "Entregue " + amount + "x " + item.namespacedId()
					+ " para " + target.getName() + ".");
		}
	}

	// ---- /iatexture --------------------------------------------------------

	private void iatexture(CommandSender sender, String[] args) {
		// Any argument needs the "all" permission, even when it names a single player. With no
		// arguments, a player resends the pack to themselves, and the console gets no reply.
		if (args.length >= 1) {
			if (!sender.hasPermission("ia.user.iatexture.all")) {
				sender.sendMessage(ChatColor.RED + "Sem permissao.");
				return;
			}
			// "all" is checked before player lookup, so a player named "all" can't be targeted
			// singly.
			if (args[0].equalsIgnoreCase("all")) {
				plugin.packs().sendAll();
				sender.sendMessage(ChatColor.GREEN + "Resource pack reenviado para todos.");
				return;
			}
			Player t = Bukkit.getPlayerExact(args[0]);
			if (t == null) {
				sender.sendMessage(ChatColor.RED + "Jogador nao encontrado.");
				return;
			}
			send(sender, t);
			return;
		}
		if (sender instanceof Player p) send(sender, p);
	}

	private void send(CommandSender sender, Player p) {
		// The pack service returns false when it has no pack to send.
		if (!plugin.packs().send(p)) {
			sender.sendMessage(ChatColor.RED + "Nenhum resource pack disponivel (use /iazip e verifique a hospedagem no config.yml).");
		}
	}

	// ---- /iatag ------------------------------------------------------------

	private void iatag(CommandSender sender) {
		// Console senders get no reply, since there is no hand to inspect.
		if (!(sender instanceof Player p)) return;
		ItemStack hand = p.getInventory().getItemInMainHand();
		String id = plugin.factory().idOf(hand);
		if (id == null) {
			sender.sendMessage(ChatColor.GRAY + "O item na mao nao e customizado.");
		} else {
			sender.sendMessage(ChatColor.GOLD + "Item customizado: " + ChatColor.YELLOW + id
					+ (plugin.registry().getItem(id) == null ? ChatColor.RED + " (nao carregado)" : ""));
		}
	}

	// ---- tab completion ----------------------------------------------------

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		String cmd = command.getName().toLowerCase(Locale.ROOT);
		// With no arguments, last is empty, and every option passes the prefix filter.
		String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
		List<String> options = new ArrayList<>();

		switch (cmd) {
			// Branches without an early return fall to the shared filter below. Arrow cases never
			// fall into each other.
			case "iaget" -> { if (args.length == 1) itemIds(options); }
			case "iagive" -> {
				if (args.length == 1) { players(options); return filter(options, last); }
				if (args.length == 2) { itemIds(options); return filter(options, last); }
				// The quantity position (three arguments) gets no suggestions.
				if (args.length == 4) options.add("silent");
			}
			case "ia" -> {
				if (args.length == 1) { plugin.registry().categories().values().forEach(c -> options.add(c.id())); return filter(options, last); }
				if (args.length == 2) { players(options); return filter(options, last); }
			}
			case "iatexture" -> { if (args.length == 1) { options.add("all"); players(options); } }
			default -> { }
		}
		return filter(options, last);
	}

	/**
	 * Matches case-insensitively by prefix and caps the result at 100 entries. The stream returns
	 * an unmodifiable list.
	 */
	private static List<String> filter(List<String> options, String last) {
		return options.stream()
				.filter(o -> o.toLowerCase(Locale.ROOT).startsWith(last))
				.limit(100)
				.toList();
	}

	private void itemIds(List<String> out) {
		for (CustomItem i : plugin.registry().items()) out.add(i.namespacedId());
	}

	private static void players(List<String> out) {
		for (Player p : Bukkit.getOnlinePlayers()) out.add(p.getName());
	}
}
