/*
 * Checks rules that hold beneath the screens: the password rules as CreatePasswordActivity's
 * button shows them, derivation from a known mnemonic, and keystore encryption. It also checks
 * balance and fiat formatting across a currency change, and address checks by chain kind. Only the
 * password test launches an activity; the others call the helpers directly.
 */
package ai.lorrenex

import ai.lorrenex.blockchain.manager.evm.getEvmManager
import ai.lorrenex.config.LanguageLocale
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.ui.activity.CreatePasswordActivity
import ai.selbenex.network.AppException
import android.content.Context
import android.content.Intent
import android.wallet.aalibrary.AAConstantData
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AddressValidator
import unnamed.BalanceFormatter
import unnamed.CurrencyConverter
import unnamed.KeystoreCipher
import unnamed.SolanaKeyUtils

private fun str(id: Int): String = ApplicationProvider.getApplicationContext<Context>().getString(id)

@RunWith(RobolectricTestRunner::class)
class WalletRulesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** CreatePasswordContent enables its button only when all four rules hold: each failing rule keeps it off. */
    @Test
    fun aPasswordNeedsEightCharactersALowerAnUpperAndADigit() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), CreatePasswordActivity::class.java).putExtra("CREATE_PASSWORD_TYPE", CreatePasswordType.Created)
        ActivityScenario.launch<CreatePasswordActivity>(intent).use {
            val field = compose.onNode(hasSetTextAction())
            // Each candidate breaks one rule, in this order: seven characters, no upper case, no
            // lower case, no digit.
            for (weak in listOf("Abcde12", "abcdefg1", "ABCDEFG1", "Abcdefgh")) {
                // The field is cleared each time because performTextInput adds to its existing
                // text.
                field.performTextClearance()
                field.performTextInput(weak)
                compose.onNode(hasText(str(R.string.create_password)) and hasClickAction()).assertIsNotEnabled()
            }
            field.performTextClearance()
            // Eight characters with a lower-case letter, an upper-case letter and a digit: the
            // shortest form that passes.
            field.performTextInput("Abcdefg1")
            compose.onNode(hasText(str(R.string.create_password)) and hasClickAction()).assertIsEnabled()
        }
    }

    /** BIP-39 vector "abandon … about" (entropy 16 zero bytes); its keystore opens with its password only. */
    @Test
    fun theKnownMnemonicGivesItsAddressesAndItsKeystoreOpensOnlyWithItsPassword() {
        val words = "abandon ".repeat(11) + "about"
        val keypair = getEvmManager().deriveKeypair(words, AAConstantData.newVersion())
        // Both addresses are fixed for these words, one from the EVM derivation and one from the
        // Solana derivation.
        assertEquals("0x9858EfFD232B4033E47d90003D41EC34EcaEda94", keypair.address)
        assertEquals("HAgk14JpMQLgt6rVgv7cBQFJWFto5Dqxi472uT3DKpqk", SolanaKeyUtils.deriveWalletKeypair(words).address)
        val keystore = getWalletManager().createKeystore("Abcdefg1", keypair)
        assertArrayEquals(ByteArray(16), KeystoreCipher.decryptKeystore("Abcdefg1", keystore))
        // A password one character off must throw AppException rather than return other bytes.
        assertThrows(AppException::class.java) { KeystoreCipher.decryptKeystore("Abcdefg2", keystore) }
    }

    /** Balances in base units are shown at the token's decimals and point, rounded down; values carry the currency. */
    @Test
    fun balancesRoundDownAndFiatValuesFollowTheCurrency() {
        // 1999999999999999999 at 18 decimals is 1.999999999999999999. Cut to four places and
        // rounded down, it is 1.9999, where rounding half up would give 2.0000.
        val shown = BalanceFormatter.formatBalance("1999999999999999999", 18, 4)
        assertEquals("1.9999", shown)
        // Zero, even when written with decimals, shows as a bare 0.
        assertEquals("0", BalanceFormatter.formatBalance("0.00", 18, 4))
        // 1500 × 1.9999 = 2999.85, and formatValue prefixes the current currency's sign.
        assertEquals("$2999.85", CurrencyConverter.formatValue(CurrencyConverter.calculateValue("1500", shown)))
        // A Chinese-language user who has chosen no currency sees the dollar value in yuan.
        StableConfig.setCurrency(StableConfig.defaultCurrencyFor(LanguageLocale.CN))
        // 2999.85 × 7.2 = 21598.92, so the converter applies a factor of 7.2 for the yuan.
        assertEquals("¥21598.92", CurrencyConverter.formatValue(CurrencyConverter.calculateValue("1500", shown)))
    }

    /** An address counts only for its own chain kind. */
    @Test
    fun addressesAreCheckedByChainKind() {
        val evm = "0x5FF137D4b0FDCD49DcA30c7CF57E578a026d2789"
        val solana = "4MNPdKu9wFMvEeZBMt3Eipfs5ovVWTJb31pEXDJAAxX5"
        // The EVM address is valid for EVM only; SOLANA and TRON both reject it.
        assertEquals(listOf(true, false, false), listOf("EVM", "SOLANA", "TRON").map { AddressValidator.isValid(it, evm) })
        assertEquals(listOf(false, true), listOf("EVM", "SOLANA").map { AddressValidator.isValid(it, solana) })
        assertEquals(false, AddressValidator.isValid("SOLANA", solana.dropLast(2))) // 31 bytes
        // One hex digit short of the 40 after 0x fails the check.
        assertEquals(false, AddressValidator.isValid("EVM", evm.dropLast(1)))
    }
}
