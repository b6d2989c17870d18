/*
 * Lists scanned BLE devices, diffed by address. While one address is marked as adding, its card
 * gets the highlighted background, every other card is dimmed, and all cards are disabled with
 * clicks ignored. `showAddingDevice` is the only way that state changes, and it rebinds every row
 * because each row's look depends on it.
 */
package com.example.a5s.ui.xml

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.a5s.R
import com.example.a5s.ble.BleScannedDevice
import com.example.a5s.databinding.ItemBleDeviceBinding

/** BLE 扫描设备列表；添加设备期间其余条目变淡且不可点击。 */
class BleDeviceAdapter : ListAdapter<BleScannedDevice, BleDeviceAdapter.VH>(Diff) {

    var onItemClick: ((BleScannedDevice) -> Unit)? = null

    /** 非空表示正在添加该地址的设备，全列表只允许一条记录处于该状态。 */
    private var addingDeviceAddress: String? = null

    val isAddingDevice: Boolean
        get() = addingDeviceAddress != null

    fun showAddingDevice(address: String?) {
        // An unchanged value skips a full rebind; null ends the adding state.
        if (addingDeviceAddress == address) return
        addingDeviceAddress = address
        // DiffUtil cannot see this adapter-wide change in item contents, so every row is rebound.
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemBleDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
    }

    inner class VH(
        private val binding: ItemBleDeviceBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: BleScannedDevice) {
            val ctx = binding.root.context
            val isAdding = item.address == addingDeviceAddress
            val modelName = BleAddDeviceCatalog.resolveModelName(
                item.productKey,
                item.productName,
                item.name,
                ctx.getString(R.string.device_ble_unknown_model),
            )
            binding.ivModel.setImageResource(
                BleAddDeviceCatalog.resolveImageRes(item.productKey, item.productName, item.name),
            )
            binding.tvName.text = item.name
            binding.tvModel.text = modelName
            // Without RSSI only the address is shown.
            binding.tvAddr.text = item.rssi?.let { rssi ->
                ctx.getString(R.string.device_ble_address_rssi, item.address, rssi)
            } ?: item.address
            binding.tvTransport.text = if (item.pairDevice.activeBluetooth) {
                ctx.getString(R.string.device_ble_transport_ble_direct)
            } else {
                ctx.getString(R.string.device_ble_transport_wifi_provision)
            }
            // The bound check comes before the connectable check.
            binding.tvBond.text = when {
                item.isBound() -> ctx.getString(R.string.device_ble_bond_bound)
                item.isEnableBind() -> ctx.getString(R.string.device_ble_bond_connectable)
                else -> ctx.getString(R.string.device_ble_bond_unconnectable)
            }
            binding.root.setBackgroundResource(
                if (isAdding) R.drawable.bg_add_device_card_adding else R.drawable.bg_add_device_manual_icon,
            )
            // The card being added stays fully opaque; the others drop to 0.45.
            binding.root.alpha = if (isAddingDevice && !isAdding) DISABLED_CARD_ALPHA else 1f
            // Every card, including the one being added, is disabled while adding.
            binding.root.isEnabled = !isAddingDevice
            binding.root.setOnClickListener {
                // Reads the live flag at click time, not the value at bind time.
                if (!isAddingDevice) onItemClick?.invoke(item)
            }
        }
    }

    private object Diff : DiffUtil.ItemCallback<BleScannedDevice>() {
        /**
         * Identity is the address; contents use the item's equals.
         */
        override fun areItemsTheSame(oldItem: BleScannedDevice, newItem: BleScannedDevice): Boolean =
            oldItem.address == newItem.address

        override fun areContentsTheSame(oldItem: BleScannedDevice, newItem: BleScannedDevice): Boolean =
            oldItem == newItem
    }

    private companion object {
        const val DISABLED_CARD_ALPHA = 0.45f
    }
}
