/*
 * Turns signs into shops and runs trades on them when a ServerPlayer right-clicks a sign or a sign
 * is broken. A click on a sign already stored in ShopSavedData becomes one or more transactions.
 * Otherwise the sign text is parsed, a storage block next to it is linked for player shops, and
 * the traded item is taken from that storage or from the player's main hand. The shop is then
 * saved and its first line recoloured. Trades move items between the player's inventory and the
 * linked item handler (server shops have no storage) and move money through EconomySavedData.
 * Breaking a registered sign drops its record.
 */
package com.privelio.shop;

import com.privelio.economy.EconomySavedData;

import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

public class ShopEvents
{
    /**
     * receiveCanceled = true lets this handler see clicks that another listener has already
     * cancelled. Cancelling here keeps the sign's normal interaction from running after a trade or
     * setup.
     */
    @SubscribeEvent(priority = EventPriority.HIGH, receiveCanceled = true)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event)
    {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ServerLevel level = (ServerLevel) event.getLevel();
        BlockPos pos      = event.getPos();

        BlockEntity be = level.m_7702_(pos);
        // Only sign block entities can be shops, so clicks on any other block pass through
        // untouched.
        if (!(be instanceof SignBlockEntity signBE)) return;

        ShopSavedData data = ShopSavedData.get(level);

        // ── Already a registered shop? → handle purchase/sale ────────────
        if (data.hasSign(pos))
        {
            ShopSign sign = data.getSign(pos);
            // The event is cancelled before the owner check, so even the owner's own click on a
            // registered shop does not fall through to the sign's default handling.
            event.setCanceled(true);

            // Server shops have a null owner, so this refusal never applies to them and their
            // creator may trade with them too.
            if (sign.ownerUUID != null && sign.ownerUUID.equals(player.m_20148_()))
            {
                player.m_213846_(msg("You cannot use your own shop.", ChatFormatting.RED));
                return;
            }

            // Shift-click: try to do as many transactions as fit
            int times = 1;
            // With quantity 64 one transaction already fills a stack, so times stays 1. For buys,
            // quantity 10 gives 64 / 10 = 6 transactions of 60 items. For sells, holding 25 with
            // quantity 8 gives 25 / 8 = 3. Math.max keeps at least one, so doTransaction reports
            // any shortfall itself.
            if (player.m_6144_() && sign.quantity < 64)
            {
                if (sign.type.customerBuys())
                {
                    // how many times can we buy with 64 items / qty?
                    times = Math.max(1, 64 / sign.quantity);
                }
                else
                {
                    // how many times can the player sell?
                    int has = countItems(player, sign.tradeItem);
                    times   = Math.max(1, has / sign.quantity);
                }
            }

            // doTransaction may lower times when stock or the player's items run short, but it
            // never raises it.
            doTransaction(player, level, pos, sign, data, times);
            return;
        }

        // ── Not a shop yet: try to parse and register from sign content ──
        ShopSign parsed = parseSign(signBE, player);
        // parseSign has already told the player which value was rejected, while a sign without a
        // shop keyword stays silent.
        if (parsed == null) return;  // not a shop sign, or invalid values

        // From here the click counts as shop setup, so the sign is not opened even if setup fails
        // below.
        event.setCanceled(true);

        // Permission check for server shops
        if (parsed.type.isServerShop() && !player.m_20310_(2))
        {
            player.m_213846_(msg("You don't have permission to create server shops.", ChatFormatting.RED));
            return;
        }

        // Find linked storage
        if (!parsed.type.isServerShop())
        {
            // Takes the first neighbour, in Direction.values() order, that offers an item handler
            // on any face. A sign touching two containers links only that one.
            BlockPos chestPos = findAdjacentItemHandler(level, pos);
            if (chestPos == null)
            {
                player.m_213846_(msg("No storage found adjacent to this sign.", ChatFormatting.RED));
                return;
            }
            // A chest that another player's shop already uses is theirs, so it cannot be linked again.
            if (data.getAllSigns().stream().anyMatch(e -> chestPos.equals(e.getValue().chestPos)
                    && !player.m_20148_().equals(e.getValue().ownerUUID)))
            {
                player.m_213846_(msg("This storage belongs to another player's shop.", ChatFormatting.RED));
                return;
            }
            // Only player shops store a link, so server shops keep chestPos null and trade without
            // stock.
            parsed.chestPos = chestPos;
        }

        // Auto-detect item
        if (parsed.type.customerBuys())
        {
            // Player wants to BUY: item must already be in the linked storage
            if (!parsed.type.isServerShop())
            {
                // The item type comes from the first non-empty slot, so a container holding
                // several kinds picks whatever sits earliest.
                ItemStack item = getFirstItem(level, parsed.chestPos);
                if (item.m_41619_())
                {
                    player.m_213846_(msg("The linked storage is empty. Add the item you want to sell first.", ChatFormatting.RED));
                    return;
                }
                // The item is stored with count 1, so the sign records only the item and its data
                // while the trade size lives in quantity.
                parsed.tradeItem = copyOne(item);
            }
            else
            {
                // Server shop: item comes from player's hand
                ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
                if (held.m_41619_())
                {
                    player.m_213846_(msg("Hold the item you want to sell and right-click again.", ChatFormatting.YELLOW));
                    return;
                }
                parsed.tradeItem = copyOne(held);
            }
        }
        else
        {
            // Player wants to SELL: hold the item in hand to set what you're buying
            ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
            if (held.m_41619_())
            {
                player.m_213846_(msg("Hold the item you want to accept and right-click to activate.", ChatFormatting.YELLOW));
                return;
            }
            parsed.tradeItem = copyOne(held);
        }

        // Registration is only reached for positions that hasSign rejected above, so no existing
        // shop is replaced.
        data.addSign(pos, parsed);
        // Any failure inside colorSignLine is swallowed, so the shop stays registered even if the
        // recolouring does not happen.
        colorSignLine(level, pos, signBE, parsed.type);

        player.m_213846_(msg(
            "Shop activated! Trading " + parsed.quantity + "x " + parsed.tradeItem.m_41786_().getString()
                + " for $" + fmt(parsed.price) + ".", ChatFormatting.GREEN));
        playClick(level, pos);
    }

    /** Runs last, and only for a break that no other handler cancelled, so a protected sign keeps its shop. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBlockBreak(BlockEvent.BreakEvent event)
    {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        BlockPos pos = event.getPos();
        ShopSavedData data = ShopSavedData.get(level);
        if (data.hasSign(pos))
        {
            // Only the record is dropped, and items left in the linked storage stay where they
            // are.
            data.removeSign(pos);
            if (event.getPlayer() instanceof ServerPlayer sp)
                sp.m_213846_(msg("Shop sign removed.", ChatFormatting.YELLOW));
        }
    }

    // ── Transaction ──────────────────────────────────────────────────────

    private void doTransaction(ServerPlayer player, ServerLevel level, BlockPos signPos,
                               ShopSign sign, ShopSavedData data, int times)
    {
        // Works on totals that may be scaled down to whole transactions, and every message and
        // balance change uses the scaled values. Example: quantity 16, price 2.5 and times 4 give
        // 64 items for 10.00.
        EconomySavedData eco = EconomySavedData.get(level.m_7654_());
        String prefix = shopPrefix(sign, level);
        int totalQty  = sign.quantity * times;
        double totalCost = sign.price * times;

        if (sign.type.customerBuys())
        {
            // Player pays, receives item
            double balance = eco.getBalance(player.m_20148_());
            // Affordability is tested against the full requested total before any stock reduction,
            // so a player short of money for the whole batch is refused rather than scaled down.
            if (balance < totalCost)
            {
                player.m_213846_(msg(
                    prefix + "You can't afford this. Cost: $" + fmt(totalCost)
                        + " | Balance: $" + fmt(balance) + ".", ChatFormatting.RED));
                return;
            }

            // Stock check
            if (!sign.type.isServerShop())
            {
                int available = countInChest(level, sign.chestPos, sign.tradeItem);
                if (available <= 0)
                {
                    player.m_213846_(msg(prefix + "Not enough stock.", ChatFormatting.RED));
                    return;
                }
                // Shrinks the order to whole transactions. With 40 in stock and quantity 16, 40 /
                // 16 = 2, so 32 items at twice the price; stock below one quantity means no sale.
                if (available < totalQty)
                {
                    int newTimes = available / sign.quantity;
                    if (newTimes <= 0)
                    {
                        player.m_213846_(msg(prefix + "Not enough stock.", ChatFormatting.RED));
                        return;
                    }
                    totalQty  = sign.quantity * newTimes;
                    totalCost = sign.price    * newTimes;
                }

                // Items leave the container before any money moves, so a short extraction ends the
                // trade with no balance change.
                int removed = removeItems(level, sign.chestPos, sign.tradeItem, totalQty);
                if (removed < totalQty)
                {
                    // Partial removal — put back what was taken
                    if (removed > 0) addItems(level, sign.chestPos, sign.tradeItem, removed);
                    player.m_213846_(msg(prefix + "Not enough stock.", ChatFormatting.RED));
                    return;
                }
            }

            // giveItems reports nothing back, so the purchase is completed and charged without a
            // check of free inventory space.
            giveItems(player, sign.tradeItem, totalQty);
            eco.changeBalance(player.m_20148_(), -totalCost);
            // A server buy takes the player's money without paying anyone, while a player buy
            // credits the owner the same amount.
            if (!sign.type.isServerShop() && sign.ownerUUID != null)
                eco.changeBalance(sign.ownerUUID, totalCost);

            player.m_213846_(msg(
                prefix + "Purchased " + totalQty + "x " + sign.tradeItem.m_41786_().getString()
                    + " for $" + fmt(totalCost) + ".", ChatFormatting.GREEN));
            playClick(level, signPos);
        }
        else
        {
            // Customer SELLS: player gives resource, receives money
            int playerHas = countItems(player, sign.tradeItem);
            // One full quantity is the minimum, and the multiplier cannot help a player holding
            // fewer.
            if (playerHas < sign.quantity)
            {
                player.m_213846_(msg(
                    prefix + "You don't have enough " + sign.tradeItem.m_41786_().getString()
                        + ". Need: " + sign.quantity + " | Have: " + playerHas + ".", ChatFormatting.RED));
                return;
            }

            if (playerHas < totalQty)
            {
                // playerHas is at least quantity here, so newTimes is at least 1. Example:
                // quantity 8, times 5 and 20 held give 20 / 8 = 2 transactions, 16 items.
                int newTimes = playerHas / sign.quantity;
                totalQty  = sign.quantity * newTimes;
                totalCost = sign.price    * newTimes;
            }

            // Shop funds and storage space
            if (!sign.type.isServerShop())
            {
                if (sign.ownerUUID != null)
                {
                    double shopBal = eco.getBalance(sign.ownerUUID);
                    // The owner is checked against the already scaled total, so they must cover
                    // the whole batch.
                    if (shopBal < totalCost)
                    {
                        player.m_213846_(msg(prefix + "This shop can't afford to buy right now.", ChatFormatting.RED));
                        return;
                    }
                }
                if (!hasRoom(level, sign.chestPos, sign.tradeItem, totalQty))
                {
                    player.m_213846_(msg(prefix + "Shop storage is full.", ChatFormatting.RED));
                    return;
                }
            }

            // Items leave the player before going into the container; hasRoom simulated this same
            // total just before, and the result of addItems is not checked.
            removeItemsFromPlayer(player, sign.tradeItem, totalQty);
            if (!sign.type.isServerShop())
                addItems(level, sign.chestPos, sign.tradeItem, totalQty);

            // In server sells the payout is credited with no balance taken from anyone.
            eco.changeBalance(player.m_20148_(), totalCost);
            if (!sign.type.isServerShop() && sign.ownerUUID != null)
                eco.changeBalance(sign.ownerUUID, -totalCost);

            player.m_213846_(msg(
                prefix + "Sold " + totalQty + "x " + sign.tradeItem.m_41786_().getString()
                    + " for $" + fmt(totalCost) + ".", ChatFormatting.GREEN));
            playClick(level, signPos);
        }
    }

    // ── Sign parsing ─────────────────────────────────────────────────────

    private @Nullable ShopSign parseSign(SignBlockEntity signBE, ServerPlayer player)
    {
        // Reads four text lines from the sign: the keyword, a free description, the quantity and
        // the price.
        String line0 = signBE.m_277142_().m_277138_(0, false).getString().strip();
        String line1 = signBE.m_277142_().m_277138_(1, false).getString().strip();
        String line2 = signBE.m_277142_().m_277138_(2, false).getString().strip();
        String line3 = signBE.m_277142_().m_277138_(3, false).getString().strip();

        // fromLine matches the bracketed keyword case-insensitively, so "[Buy]" and
        // "[SERVER-SELL]" both match.
        ShopSign.Type type = ShopSign.Type.fromLine(line0);
        if (type == null) return null;  // not a shop sign

        int quantity;
        try { quantity = Integer.parseInt(line2); }
        catch (NumberFormatException e)
        {
            player.m_213846_(msg("Invalid quantity on line 3. Must be a number 1–64.", ChatFormatting.RED));
            return null;
        }
        if (quantity < 1 || quantity > 64)
        {
            player.m_213846_(msg("Quantity must be between 1 and 64.", ChatFormatting.RED));
            return null;
        }

        // A single leading $ is optional, so "$5" and "5" both parse to 5.0, while "$$5" fails.
        String priceRaw = line3.startsWith("$") ? line3.substring(1) : line3;
        double price;
        // "NaN" and "Infinity" parse as doubles but are no price.
        try { price = Double.parseDouble(priceRaw); if (!Double.isFinite(price)) throw new NumberFormatException(priceRaw); }
        catch (NumberFormatException e)
        {
            player.m_213846_(msg("Invalid price on line 4. Use a number like 5 or $5.", ChatFormatting.RED));
            return null;
        }
        // Zero and negative prices are rejected, but small positives pass; 0.001, for example, is
        // shown by fmt as 0.00.
        if (price <= 0)
        {
            player.m_213846_(msg("Price must be greater than 0.", ChatFormatting.RED));
            return null;
        }

        // tradeItem and chestPos stay unset here and are filled in by the caller before addSign.
        UUID ownerUUID = type.isServerShop() ? null : player.m_20148_();
        return new ShopSign(type, ownerUUID, line1, quantity, price);
    }

    /** Color the [keyword] on line 0 of the front face (green for player shops, aqua for server). */
    private void colorSignLine(ServerLevel level, BlockPos pos, SignBlockEntity signBE, ShopSign.Type type)
    {
        try
        {
            // Replaces only the first entry of front_text/messages in the tag from the block
            // entity with the coloured keyword serialised as JSON. It then loads that tag back
            // with handleUpdateTag.
            ChatFormatting color = type.isServerShop() ? ChatFormatting.AQUA : ChatFormatting.GREEN;
            Component colored = Component.m_237113_("[" + type.keyword + "]").m_130940_(color);
            String json = Component.Serializer.m_130703_(colored);

            CompoundTag tag = signBE.m_5995_();
            if (tag.m_128441_("front_text"))
            {
                CompoundTag frontText = tag.m_128469_("front_text");
                ListTag msgs = frontText.m_128437_("messages", 8);
                if (msgs.size() >= 1)
                {
                    msgs.set(0, StringTag.m_129297_(json));
                    frontText.m_128365_("messages", msgs);
                    tag.m_128365_("front_text", frontText);
                    signBE.handleUpdateTag(tag);
                }
            }
            // These two calls run even when the tag had no front_text entry. The surrounding catch
            // swallows any exception so that a cosmetic failure never undoes the registration.
            level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
            signBE.m_6596_();
        }
        catch (Exception ignored) {}
    }

    // ── Inventory helpers ────────────────────────────────────────────────

    private @Nullable BlockPos findAdjacentItemHandler(ServerLevel level, BlockPos pos)
    {
        // Checks the six neighbours and, for each, all six faces; the first neighbour with an item
        // handler on any face wins.
        for (Direction dir : Direction.values())
        {
            BlockPos adj = pos.m_121945_(dir);
            BlockEntity be = level.m_7702_(adj);
            if (be != null)
            {
                for (Direction face : Direction.values())
                {
                    if (be.getCapability(ForgeCapabilities.ITEM_HANDLER, face).isPresent())
                        return adj;
                }
            }
        }
        return null;
    }

    private @Nullable IItemHandler getHandler(ServerLevel level, BlockPos pos)
    {
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return null;
        for (Direction face : Direction.values())
        {
            LazyOptional<IItemHandler> cap = be.getCapability(ForgeCapabilities.ITEM_HANDLER, face);
            // isPresent was checked just before, so orElseThrow does not fire. The handler comes
            // from the first face that offers one.
            if (cap.isPresent())
                return cap.orElseThrow(RuntimeException::new);
        }
        return null;
    }

    private ItemStack getFirstItem(ServerLevel level, BlockPos pos)
    {
        IItemHandler handler = getHandler(level, pos);
        if (handler == null) return ItemStack.f_41583_;
        for (int i = 0; i < handler.getSlots(); i++)
        {
            ItemStack s = handler.getStackInSlot(i);
            if (!s.m_41619_()) return s;
        }
        return ItemStack.f_41583_;
    }

    private int countInChest(ServerLevel level, BlockPos pos, ItemStack template)
    {
        IItemHandler handler = getHandler(level, pos);
        if (handler == null) return 0;
        int count = 0;
        for (int i = 0; i < handler.getSlots(); i++)
        {
            ItemStack s = handler.getStackInSlot(i);
            // Sums the sizes of matching stacks across every slot, so stock split over several
            // slots counts in full.
            if (itemMatches(s, template)) count += s.m_41613_();
        }
        return count;
    }

    private int removeItems(ServerLevel level, BlockPos pos, ItemStack template, int count)
    {
        IItemHandler handler = getHandler(level, pos);
        if (handler == null) return 0;
        int remaining = count;
        for (int i = 0; i < handler.getSlots() && remaining > 0; i++)
        {
            ItemStack slot = handler.getStackInSlot(i);
            if (itemMatches(slot, template))
            {
                // Extraction is real, not simulated, and the amount actually returned is
                // subtracted because a handler may give less than asked. Asking for 20 from slots
                // of 16 and 8 takes 16, then 4, and returns 20.
                ItemStack extracted = handler.extractItem(i, Math.min(remaining, slot.m_41613_()), false);
                remaining -= extracted.m_41613_();
            }
        }
        return count - remaining;
    }

    private boolean addItems(ServerLevel level, BlockPos pos, ItemStack template, int count)
    {
        IItemHandler handler = getHandler(level, pos);
        if (handler == null) return false;
        int remaining = count;
        while (remaining > 0)
        {
            ItemStack toInsert = template.m_41777_();
            // Each pass inserts at most one max-size stack. 100 items with a max of 64 go in as 64
            // then 36, and a pass that inserts nothing ends the loop with false.
            toInsert.m_41764_(Math.min(remaining, template.m_41741_()));
            ItemStack leftover = ItemHandlerHelper.insertItem(handler, toInsert, false);
            int inserted = toInsert.m_41613_() - leftover.m_41613_();
            if (inserted == 0) break;
            remaining -= inserted;
        }
        return remaining == 0;
    }

    private boolean hasRoom(ServerLevel level, BlockPos pos, ItemStack template, int count)
    {
        IItemHandler handler = getHandler(level, pos);
        if (handler == null) return false;

        // Each slot is simulated on its own: a simulated insert changes nothing, so simulating the
        // whole handler again for each stack would count the same free space twice.
        int canFit = 0;
        for (int i = 0; i < handler.getSlots() && canFit < count; i++)
        {
            ItemStack sim = template.m_41777_();
            sim.m_41764_(template.m_41741_());
            // Offering a full max-size stack per slot counts that slot's whole free capacity, and
            // counting stops once count is reached. Example: count 80, max 64 and two empty slots
            // give 64 + 64 = 128 >= 80.
            canFit += sim.m_41613_() - handler.insertItem(i, sim, true).m_41613_();
        }
        return canFit >= count;
    }

    private int countItems(ServerPlayer player, ItemStack template)
    {
        int count = 0;
        for (ItemStack s : player.m_150109_().f_35974_)
            if (itemMatches(s, template)) count += s.m_41613_();
        return count;
    }

    private void removeItemsFromPlayer(ServerPlayer player, ItemStack template, int count)
    {
        int remaining = count;
        for (ItemStack s : player.m_150109_().f_35974_)
        {
            if (remaining <= 0) break;
            if (itemMatches(s, template))
            {
                int take = Math.min(remaining, s.m_41613_());
                // Stacks are shrunk in place, front to back. Callers check countItems first, so
                // remaining reaches zero.
                s.m_41774_(take);
                remaining -= take;
            }
        }
    }

    private void giveItems(ServerPlayer player, ItemStack template, int count)
    {
        int remaining = count;
        while (remaining > 0)
        {
            ItemStack stack = template.m_41777_();
            stack.m_41764_(Math.min(remaining, template.m_41741_()));
            // remaining is reduced before the insert, so a stack that does not fit still counts as
            // given and goes to the fallback call.
            remaining -= stack.m_41613_();
            if (!player.m_150109_().m_36054_(stack))
                player.m_36176_(stack, false);
        }
    }

    private boolean itemMatches(ItemStack slot, ItemStack template)
    {
        // Empty stacks never match, so empty slots and an unset template both count as zero. Any
        // other pair is decided by ItemStack's own comparison.
        if (slot.m_41619_() || template.m_41619_()) return false;
        return ItemStack.m_150942_(slot, template);
    }

    private ItemStack copyOne(ItemStack stack)
    {
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(1);
        return copy;
    }

    // ── Formatting ───────────────────────────────────────────────────────

    private String shopPrefix(ShopSign sign, ServerLevel level)
    {
        if (sign.type.isServerShop()) return "[Server Shop] ";
        if (sign.ownerUUID == null)   return "";
        // The owner's name comes from the economy's known-player map, and an owner missing there
        // shows as "Unknown".
        String name = EconomySavedData.get(level.m_7654_()).getKnownPlayers()
            .getOrDefault(sign.ownerUUID, "Unknown");
        return "[" + name + "'s Shop] ";
    }

    private Component msg(String text, ChatFormatting color)
    {
        return Component.m_237113_(text).m_130940_(color);
    }

    /**
     * Locale.US keeps a dot as the decimal separator, and values round to two places: 2.5 gives
     * "2.50" and 0.004 gives "0.00".
     */
    private String fmt(double v) { return String.format(Locale.US, "%.2f", v); }

    private void playClick(ServerLevel level, BlockPos pos)
    {
        level.m_5594_(null, pos, SoundEvents.f_12490_.get(), SoundSource.BLOCKS, 0.6f, 1.0f);
    }
}
