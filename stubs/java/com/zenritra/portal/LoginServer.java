package com.zenritra.portal;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the ZenriTra portal's login server, a game's server that is not rebuilt. It keeps its
 * accounts in memory: a quiet login with an unknown consumer id opens a new consumer account (status
 * "C"), one with none a new account with no subscription (status "N"); a known one gets its account
 * back.
 */
public final class LoginServer {

	public static final class Account {
		public final String userId;
		public final String status;

		Account(String userId, String status) {
			this.userId = userId;
			this.status = status;
		}
	}

	private static final Map<String, Account> accounts = new HashMap<String, Account>();

	public static synchronized Account quietLogin(String consumerId, String gameId, int partnerId) {
		Account account = consumerId == null ? null : accounts.get(consumerId);
		if (account == null) {
			account = new Account(UUID.randomUUID().toString(), consumerId == null ? "N" : "C");
			accounts.put(consumerId == null ? account.userId : consumerId, account);
		}
		return account;
	}
}
