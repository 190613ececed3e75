/*
 * Tests Solana transfers below the UI against a SolanaRpcServer that each test starts and stops.
 * Two keypairs come from fixed mnemonics through SolanaKeyUtils, and the sender is funded by
 * airdrop. One test sends SOL through SolanaManager.sendTransfer and checks the recipient's credit
 * and the exact fee. The other builds and signs a transaction itself, flips one bit of its
 * signature, and expects a rejection with no lamports moved.
 */
package ai.lorrenex

import ai.lorrenex.blockchain.manager.solana.SolanaManager
import ai.lorrenex.data.dbtable.Bundler
import ai.lorrenex.data.local.TransactionExtra
import ai.lorrenex.data.solana.SolanaTransaction
import ai.lorrenex.data.solana.instrustions.SolanaTransfer
import ai.lorrenex.repository.network.solana.SolanaRpcClient
import ai.selbenex.utils.encryption.Base58
import ai.selbenex.utils.solana.core.TweetNaclFast
import android.os.Looper
import java.time.Duration
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.solana.SolanaRpcServer
import unnamed.SolanaKeyUtils

/** J31: SOL sent by the app's own transaction building and signing, executed by the Solana RPC stand-in. */
@RunWith(RobolectricTestRunner::class)
class SolanaTransferTest {
    private val solana = SolanaRpcServer().start()
    private val wallet = SolanaKeyUtils.deriveWalletKeypair(
        "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about"
    )
    private val recipient = SolanaKeyUtils.deriveWalletKeypair(
        "legal winner thank year wave sausage worth useful legal winner thank yellow"
    ).address!!

    @After
    fun stop() = solana.stop()

    /** SolanaManager blocks on callbacks it posts to the main thread, so it runs on a worker as ReviewSendViewModel runs it. */
    private fun <T> onWorker(block: () -> T): T {
        val executor = Executors.newSingleThreadExecutor()
        val result = executor.submit(block)
        // The main looper is idled in 20 ms steps until the future completes; result.get rethrows
        // any failure from the block.
        while (!result.isDone) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        executor.shutdown()
        return result.get()
    }

    @Test
    fun sendingSolMovesTheAmountAndChargesTheFee() {
        solana.airdrop(wallet.address!!, 2_000_000_000L)
        // The extra as SendSolanaViewModel.openReviewActivity fills it for SOL, with a compute-unit price and limit tier.
        val extra = TransactionExtra(
            chain_type = "SOLANA", from = wallet.address!!, to = recipient, value = "0.5",
            gasPrice = "1000", gasLimit = "200000", symbol = "SOL", decimal = 9, contractAddress = ""
        )

        // The transfer goes through the app's own building and signing, sent to the local server's
        // url.
        val response = onWorker { SolanaManager().sendTransfer(wallet, extra, solana.url, Bundler("", "", "", "")) }

        assertFalse(response.error, response.hasError())
        assertTrue(response.hash in solana.processed)
        // The balance read goes through SolanaManager on a worker as well.
        assertEquals(500_000_000L, onWorker { SolanaManager().getBalances(recipient, solana.url, hashMapOf()) }!!.balance.toLong())
        // 5000 lamports for the one signature plus 1000 micro-lamports x 200000 units = 200 lamports priority fee.
        assertEquals(2_000_000_000L - 500_000_000L - 5_000L - 200L, solana.balance(wallet.address!!))
    }

    @Test
    fun aTransactionWithACorruptedSignatureIsRefused() {
        solana.airdrop(wallet.address!!, 2_000_000_000L)
        runBlocking {
            // A current blockhash is fetched from the server and used to build a one-instruction
            // transfer of 500_000_000 lamports.
            val blockhash = SolanaRpcClient.getLatestBlockHash(solana.url).result.value.blockhash
            val transaction = SolanaTransaction().createSolanaTransaction(
                blockhash, listOf(SolanaTransfer(500_000_000L, wallet.address!!, recipient))
            )
            // The signer is rebuilt from the wallet's Base58 secret key.
            transaction.sign(listOf(TweetNaclFast.Signature.keyPair_fromSecretKey(Base58.decode(wallet.privateKey!!))))
            // Flipping the low bit of byte 10 of the first signature leaves the message intact but
            // no longer matched by its signature.
            transaction.signatures[0].signature[10] = (transaction.signatures[0].signature[10].toInt() xor 1).toByte()

            val response = SolanaRpcClient.sendTransaction(solana.url, transaction.getBase58())

            assertEquals("Transaction signature verification failure", response.error?.message)
        }
        // Neither balance may change after the refusal.
        assertEquals(2_000_000_000L, solana.balance(wallet.address!!))
        assertEquals(0L, solana.balance(recipient))
    }
}
