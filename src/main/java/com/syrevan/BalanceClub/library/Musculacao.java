package com.syrevan.BalanceClub.library;

/**
 * Its simple name equals Constants.CLASS_PLANO_MUSCULACAO.
 */
public class Musculacao {
}
