/*
 * A builder fills one object and build returns that same object, so later setter calls still
 * change it; toString joins the fields with "|", so T1 with total 2000000 and nothing else set
 * gives "T1|null|2000000|0|[]".
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Analytics e-commerce transaction, with its items and their builders.
 */
public class Transaction {

	private final String transactionId;
	private final long totalCostInMicros;
	private String affiliation;
	private long shippingCostInMicros;
	private final List<Item> items = new ArrayList<Item>();

	private Transaction(String transactionId, long totalCostInMicros) {
		this.transactionId = transactionId;
		this.totalCostInMicros = totalCostInMicros;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	@Override
	public String toString() {
		return transactionId + "|" + affiliation + "|" + totalCostInMicros + "|" + shippingCostInMicros + "|" + items;
	}

	public static class Builder {
		private final Transaction transaction;

		public Builder(String transactionId, long totalCostInMicros) {
			transaction = new Transaction(transactionId, totalCostInMicros);
		}

		public Builder setAffiliation(String affiliation) {
			transaction.affiliation = affiliation;
			return this;
		}

		public Builder setShippingCostInMicros(long shippingCostInMicros) {
			transaction.shippingCostInMicros = shippingCostInMicros;
			return this;
		}

		public Transaction build() {
			return transaction;
		}
	}

	public static class Item {
		private final String sku;
		private final String name;
		private final long priceInMicros;
		private final long quantity;
		private String productCategory;

		private Item(String sku, String name, long priceInMicros, long quantity) {
			this.sku = sku;
			this.name = name;
			this.priceInMicros = priceInMicros;
			this.quantity = quantity;
		}

		@Override
		public String toString() {
			return sku + "/" + name + "/" + productCategory + "/" + priceInMicros + "x" + quantity;
		}

		public static class Builder {
			private final Item item;

			public Builder(String sku, String name, long priceInMicros, long quantity) {
				item = new Item(sku, name, priceInMicros, quantity);
			}

			public Builder setProductCategory(String productCategory) {
				item.productCategory = productCategory;
				return this;
			}

			public Item build() {
				return item;
			}
		}
	}
}
