/*
 * Acts as the app's single gateway to its backend services and to a few persisted preferences.
 * Remote calls go through three properties whose getters fetch a service object on every access:
 * most calls go to the stable service, message calls to the corporate service, and market prices
 * to a separate market service. Some requests must prove who the caller is: binding an invite
 * code, reading points, and approving, creating or rejecting messages. These first pass through
 * stableRequestSign, which fetches the install's public key, draws a nonce, signs the serialized
 * body and hands all three to the real call. Wallet and transfer reports become DeviceEventBean
 * records uploaded through reportDeviceEvent, which gives callers no result. Flags and strings
 * such as the token, the skipped version and the announcement id live in the default MMKV store.
 */
package ai.lorrenex.config

import ai.lorrenex.blockchain.BlockChainTypes
import ai.lorrenex.data.bean.AnnouncementReq
import ai.lorrenex.data.bean.AnnouncementRes
import ai.lorrenex.data.bean.ApiEmptyListResponse
import ai.lorrenex.data.bean.ApiIdBean
import ai.lorrenex.data.bean.ApiListResponse
import ai.lorrenex.data.bean.ApiResponse
import ai.lorrenex.data.bean.AppVersionBean
import ai.lorrenex.data.bean.BindInviteCodeRes
import ai.lorrenex.data.bean.BundlerTimeRes
import ai.lorrenex.data.bean.CardsRes
import ai.lorrenex.data.bean.CheckInviteCodeRes
import ai.lorrenex.data.bean.DeviceEventBean
import ai.lorrenex.data.bean.DomainResolverReq
import ai.lorrenex.data.bean.HasWaitingMsgRes
import ai.lorrenex.data.bean.MarketBean
import ai.lorrenex.data.bean.MessageApproveReq
import ai.lorrenex.data.bean.MessageCreateReq
import ai.lorrenex.data.bean.MessageDetailRes
import ai.lorrenex.data.bean.MessageListRes
import ai.lorrenex.data.bean.MessageNoticeRes
import ai.lorrenex.data.bean.MessageRejectReq
import ai.lorrenex.data.bean.MiniappurlRes
import ai.lorrenex.data.bean.PaymasterDataBean
import ai.lorrenex.data.bean.PaymasterExchangeRateRes
import ai.lorrenex.data.bean.PointsRes
import ai.lorrenex.data.bean.TransactionBean
import ai.lorrenex.data.bean.TransactionListReq
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.data.local.AppDeviceEvent
import ai.lorrenex.data.local.TransactionExtra
import ai.lorrenex.data.solana.SolanaGasRes
import ai.lorrenex.ext.requestAsyncScope
import ai.selbenex.network.BaseResponse

import android.wallet.aalibrary.AAConstantData

import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV

import java.util.Locale

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

import unnamed.CorporateApi
import unnamed.GsonUtils
import unnamed.JsonConverter
import unnamed.SignUtils
import unnamed.StableApi
import unnamed.StableApiService

class StableManager : StableApi, CorporateApi {

    companion object {
        /**
         * One shared instance, created on first use; the synchronized lazy builds only one even if
         * several threads reach INSTANCE at once.
         */
        val INSTANCE: StableManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            StableManager()
        }
    }

    /**
     * A getter, not a stored field, so getStableApi() runs on every access and each call uses
     * whatever service it returns at that moment.
     */
    private val stableApi: StableApiService
        get() = getStableApi()

    private val messageApi: CorporateApi
        get() = getCorporateApi()

    /**
     * Market data comes from its own service object, separate from stableApi, though both have the
     * StableApiService type.
     */
    private val marketApi: StableApiService
        get() = getStableMarketApi()

    suspend fun bindInviteCode(address: String, inviteCode: String): ApiResponse<BindInviteCodeRes> {
        // The signature covers the Gson text of this object, and JsonObject keeps insertion order.
        // Renaming these keys or swapping these two lines therefore changes the signed string.
        val req = JsonObject()
        req.addProperty("inviteCode", inviteCode)
        req.addProperty("publicKey", address)
        // The lambda's parameters arrive as key, nonce, signature. Address and inviteCode are
        // passed twice: once for the publicKey and inviteCode parameters and once for their body
        // counterparts.
        return stableRequestJson(req) { pub, nonce, sign ->
            bindInviteCodeApi(address, inviteCode, address, inviteCode, sign, pub, nonce)
        }
    }

    fun reportCreateWallet(address: String, walletKey: String, ownerAddress: String, aaConstantData: AAConstantData){
        // Fixes the event name to CREATEWALLET; the wallet key becomes "publicKey" and the owner
        // address "ownerAddress" in the report data.
        reportWalletEvent(address, AppDeviceEvent.CREATEWALLET.event, walletKey, ownerAddress,aaConstantData)
    }

    fun reportDeviceEvent(bean: DeviceEventBean) {
        // Only the upload is supplied and the other lambdas are empty; reportDeviceEvent returns
        // Unit, so callers get no result or status from the upload.
        requestAsyncScope({ uploadDeviceEvent(bean) },
            {},
            false,
            false,
            "reportDeviceEvent",
            true,
            {})
    }

    /**
     * publicKey and identifier receive the caller's wallet key and owner address; they are
     * reported as "publicKey" and "ownerAddress" inside data.
     */
    fun reportWalletEvent(address:String,eventName: String,publicKey: String,identifier:String,accountAbstractionType: AAConstantData){
        val req = JsonObject()
        req.addProperty("publicKey", publicKey)
        req.addProperty("ownerAddress", identifier)
        // topic1 is always the EVM chain type here. topic3 is "aa_" plus the lowercased AA
        // constant name, so a constant named FOO gives "aa_foo"; Locale.ROOT keeps that result the
        // same under a device locale such as Turkish.
        reportDeviceEvent(DeviceEventBean(
            topic1 = BlockChainTypes.EVM.type,
            topic2 = address,
            name = eventName,
            topic3 = "aa_${accountAbstractionType.name.lowercase(Locale.ROOT)}",
            data = GsonUtils.toJson(req),
        ))
    }

    fun reportImportWallet(address: String, walletKey: String, ownerAddress: String, aaConstantData: AAConstantData){
        // Same as reportCreateWallet, but with the IMPORTWALLET event name.
        reportWalletEvent(address, AppDeviceEvent.IMPORTWALLET.event, walletKey, ownerAddress,aaConstantData)
    }

    /**
     * Unlike the EVM path, the caller supplies eventName and topic3 is left empty.
     */
    fun reportSolanaWallet(solanaAddres: String, eventName: String,walletKey: String,ownerAddress:String,){
        val req = JsonObject()
        req.addProperty("publicKey", walletKey)
        req.addProperty("ownerAddress", ownerAddress)
        // The data keys match reportWalletEvent, but topic1 is the Solana chain type.
        reportDeviceEvent(DeviceEventBean(
            topic1 = BlockChainTypes.SOLANA.type,
            topic2 = solanaAddres,
            name = eventName,
            topic3 = "",
            data = GsonUtils.toJson(req),
        ))
    }

    /**
     * The report uses the sender as topic2 and the recipient as topic3. The hash and fee token go
     * inside data.
     */
    fun reportTransfer(transactionExtra: TransactionExtra, hash: String,walletKey: String) {
        val req = JsonObject()
        // Fields are copied straight from TransactionExtra; Gson's addProperty stores a null
        // String as JSON null rather than skipping the key.
        req.addProperty("walletKey", walletKey)
        req.addProperty("chain_id", transactionExtra.chain_id)
        req.addProperty("contract", transactionExtra.contractAddress)
        req.addProperty("symbol", transactionExtra.symbol)
        req.addProperty("amount", transactionExtra.value)
        req.addProperty("feeContract", transactionExtra.feeContractAddress)
        req.addProperty("feeSymbol", transactionExtra.feeSymbol)
        req.addProperty("hash", hash)

        // topic1 comes from the transaction's own chain_type rather than a fixed chain, so a
        // transfer on any chain is reported through this one method.
        reportDeviceEvent(
            DeviceEventBean(
                topic1 = transactionExtra.chain_type,
                topic2 = transactionExtra.from,
                name = AppDeviceEvent.TRANSFER.event,
                topic3 = transactionExtra.to,
                data = GsonUtils.toJson(req),
            )
        )
    }

    fun getKeystoreVersion() : String {
       // MMKV returns the default "" when the key is missing, and the elvis also covers a null
       // from the nullable return type, so callers always get a non-null string.
       return  MMKV.defaultMMKV().decodeString("KEYSTORE_VERSION_IS_NEW","")?:""
    }

    fun getAnnouncementId() : String? {
        // Unlike the other string getters, this one keeps the nullable type, so callers must
        // handle null themselves.
        return  MMKV.defaultMMKV().decodeString("ANNOUNCEMENT_ID","")
    }

    fun saveAnnouncementId(announcementId: String):Boolean{
        // encode returns MMKV's success flag, and each setter here passes it straight back to the
        // caller.
        return  MMKV.defaultMMKV().encode("ANNOUNCEMENT_ID",announcementId)
    }

    /** The app version code the user chose to skip; "" when none. */
    fun getVersionCheck(): String = MMKV.defaultMMKV().decodeString("VERSION_CHECK", "") ?: ""

    fun saveVersionCheck(checkVersionCode:String): Boolean {
        return MMKV.defaultMMKV().encode("VERSION_CHECK",checkVersionCode)
    }

    fun isFirstClaim(): Boolean {
        // Defaults to true, so a fresh install counts as a first claim until setFirstClaim(false)
        // is stored.
        return MMKV.defaultMMKV().decodeBool("FIRST_CLAIM",true)
    }

    fun isFirstOpen(): Boolean {
        // Also defaults to true, until setFirstOpen(false) is written.
        return MMKV.defaultMMKV().decodeBool("FIRST_OPEN",true)
    }

    fun setFirstClaim(firstClaim: Boolean):Boolean{
        return MMKV.defaultMMKV().encode("FIRST_CLAIM",firstClaim)
    }

    fun setFirstOpen(firstOpen: Boolean):Boolean{
        return MMKV.defaultMMKV().encode("FIRST_OPEN",firstOpen)
    }

    fun saveKeystoreVersion(keystoreVersion: String):Boolean{
        return  MMKV.defaultMMKV().encode("KEYSTORE_VERSION_IS_NEW",keystoreVersion)
    }

    /** The announcement with this id was closed: it is not shown again. */
    fun markRead(announcementId: String): Boolean = saveAnnouncementId(announcementId)

    // The terms dialog on the start screen shows until it is dismissed, like isFirstOpen.
    fun shouldShowCreateWallet(): Boolean = isFirstOpen()

    /**
     * Writes the FIRST_OPEN key, so it also changes what isFirstOpen and shouldShowCreateWallet
     * return.
     */
    fun setShowCreateWallet(show: Boolean): Boolean = setFirstOpen(show)

    // The claim promo on the start screen shows until it is dismissed, like isFirstClaim.
    fun shouldShowImportWallet(): Boolean = isFirstClaim()

    /**
     * Writes FIRST_CLAIM, the key shared with isFirstClaim and shouldShowImportWallet.
     */
    fun setShowImportWallet(show: Boolean): Boolean = setFirstClaim(show)

    /** Keystore version for which the upgrade prompt was dismissed; "" when none. */
    fun getUpdateVersion(): String {
        // Missing key gives "", and the elvis turns a null into "" too.
        return MMKV.defaultMMKV().decodeString("UPDATE_VERSION", "") ?: ""
    }

    fun setUpdateVersion(updateVersion: String): Boolean {
        return MMKV.defaultMMKV().encode("UPDATE_VERSION", updateVersion)
    }

    /** Session token sent by CommonInterceptor; "" when none. */
    fun getToken(): String {
        return MMKV.defaultMMKV().decodeString("STABLE_TOKEN", "") ?: ""
    }

    fun setToken(token: String): Boolean {
        return MMKV.defaultMMKV().encode("STABLE_TOKEN", token)
    }

    suspend fun getTokenList(chainType: String, chainId: String): ApiListResponse<TokenTable> {
        // A plain pass-through to getTokens on the stable service.
        return getTokens(chainType, chainId)
    }

    /** The request's account is the address whose transfers of the chain's coin are listed. */
    suspend fun getNativeTransactionList(chainType: String, chainId: String, req: TransactionListReq): ApiListResponse<TransactionBean> {
        // chainType is not used; the address goes to getTransactionList, which lowercases it
        // before the call.
        return getTransactionList(req.account, chainId, req)
    }

    /** The token is req.params.contract. */
    suspend fun getTokenTransactionList(chainType: String, chainId: String, req: TransactionListReq): ApiListResponse<TransactionBean> {
        // Goes through queryTransactionList rather than getTransactionList; chainType is again
        // unused.
        return queryTransactionList(req.account, chainId, req)
    }

    /** Base currencies (with their prices) offered for the given UI language. */
    suspend fun getBaseCoinList(language: String): MarketBean {
        // The language string is passed as getMarket's symbol parameter.
        return getMarket(language)
    }

    suspend fun getPoints(walletKey: String): ApiResponse<PointsRes> {
        // Delegates to the signed points request, so the wallet key is both signed and queried.
        return points(walletKey)
    }

    suspend fun J(walletKey: String): ApiResponse<PointsRes> {
        // Same body as getPoints: it delegates to the signed points request.
        return points(walletKey)
    }

    suspend fun B(walletKey: String, inviteCode: String): ApiResponse<BindInviteCodeRes> {
        // Passes straight to bindInviteCode, so walletKey serves as the address both in the signed
        // body and in the call.
        return bindInviteCode(walletKey, inviteCode)
    }

    suspend fun n(address: String): ApiResponse<MessageListRes> {
        // Forwards to getMessageList, which goes to the corporate service.
        return getMessageList(address)
    }

    suspend fun fetchEntInfo(key: String): ApiResponse<Any?> {
        return getEntinfo(key)
    }

    suspend fun resolveDomain(chainType: String, chainId: String, domain: String): ApiResponse<DomainResolverReq> {
        return domainResolver(chainType, chainId, domain)
    }

    suspend fun hasWaitingMsg(address: String): ApiResponse<HasWaitingMsgRes> {
        return hasWaitingMessage(address)
    }

    /** getBlockChains typed as its callers read it; a list answer is never null. */
    @Suppress("UNCHECKED_CAST")
    suspend fun fetchAllBlockchains(): BaseResponse<List<BlockChainTable>?> {
        return getBlockChains() as BaseResponse<List<BlockChainTable>?>
    }

    suspend fun messageApprove(req: MessageApproveReq):ApiResponse<Any> {
        // Signs the JsonConverter form of the request. Then approveMessage gets the signature
        // (two) as sign and the nonce (one) as nonce; the request object itself is sent unchanged.
        return stableRequestSign(JsonConverter.toJson(MessageApproveReq::class.java, req)) { pubKey, one, two ->
            approveMessage(req, two, pubKey, one)
        }
    }

    suspend fun messageCreate(req: MessageCreateReq): ApiResponse<Any>{
        // Same signing pattern as messageApprove, with the create request's JSON as the signed
        // text.
        return stableRequestSign(JsonConverter.toJson(MessageCreateReq::class.java, req)) { pubKey, one, two ->
            createMessage(req, two, pubKey, one)
        }
    }

    suspend fun messageReject(req: MessageRejectReq): ApiResponse<Any>{
        // Same signing pattern again, for the reject request.
        return stableRequestSign(JsonConverter.toJson(MessageRejectReq::class.java, req)) { pubKey, one, two ->
            rejectMessage(req, two, pubKey, one)
        }
    }


    suspend fun points(address: String): ApiResponse<PointsRes> {
        // Only the public key is in the signed body; the points query carries no other field.
        val req = JsonObject()
        req.addProperty("publicKey", address)
        // The address fills both the publicKey and query parameters of queryPoints.
        return stableRequestJson(req) { pub, nonce, sign ->
            queryPoints(address, address, sign, pub, nonce)
        }
    }

    suspend fun <T> stableRequestJson(
        request: JsonObject,
        block: suspend (publicKey: String, one: String, two: String) -> ApiResponse<T>
    ): ApiResponse<T> {
        // Serializes with GsonUtils and reuses the string-signing path, so both paths sign the
        // same way.
        return stableRequestSign(GsonUtils.toJson(request), block)
    }

    // Signs the request body with the current key and a random 10-character nonce
    suspend fun <T> stableRequestSign(
        t: String,
        block: suspend (publicKey: String, one: String, two: String) -> ApiResponse<T>
    ): ApiResponse<T> {
        // A mutable holder lets the block run by runBlocking write the key back; it starts as "".
        val publicKey = Ref.ObjectRef<String>().apply { element = "" }
        // runBlocking blocks the current thread until SignUtils.publicKey() returns, even though
        // this function is itself suspend.
        runBlocking(block = stableRequestSignKey(publicKey))
        // A new 10-character random nonce is drawn for each request and used both in the signature
        // and in the call.
        val one = SignUtils.randomString(10)
        // The signature is computed from the key, the nonce and the exact body string t, so the
        // body must be serialized before this line.
        val two = SignUtils.sign(publicKey.element, one, t)
        // Passes key, nonce and signature in that order; callers name the last two one and two, or
        // nonce and sign.
        return block(publicKey.element, one, two)
    }

    /** Returns the block that puts this install's request-signing public key into publicKey. */
    private fun stableRequestSignKey(publicKey: Ref.ObjectRef<String>): suspend CoroutineScope.() -> Unit = {
        publicKey.element = SignUtils.publicKey()
    }

    override suspend fun getEntinfo(key: String): ApiResponse<Any?> {
        // Goes to the corporate service, as do the other message calls below.
        return messageApi.getEntinfo(key)
    }

    override suspend fun getSolanaGas(): ApiResponse<SolanaGasRes> {
        return stableApi.getSolanaGas()
    }

    override suspend fun hasWaitingMessage(address: String): ApiResponse<HasWaitingMsgRes> {
        return messageApi.hasWaitingMessage(address)
    }

    override suspend fun domainResolver(chainType: String, chainId: String, domain: String): ApiResponse<DomainResolverReq> {
        return stableApi.domainResolver(chainType, chainId, domain)
    }

    override suspend fun queryPoints(publicKey: String, query: String, sign: String, signKey: String, nonce: String): ApiResponse<PointsRes> {
        return stableApi.queryPoints(publicKey, query, sign, signKey, nonce)
    }

    override suspend fun updateMessages(address: String): ApiEmptyListResponse {
        return messageApi.updateMessages(address)
    }

    override suspend fun getMarket(symbol: String): MarketBean {
        // Uses marketApi; getMarket is the only call routed to that service.
        return marketApi.getMarket(symbol)
    }

    override suspend fun getMessageNotice(address: String): ApiResponse<MessageNoticeRes> {
        return messageApi.getMessageNotice(address)
    }

    override suspend fun getTransactionList(address: String, chain: String, req: TransactionListReq): ApiListResponse<TransactionBean> {
        // Lowercases with Locale.ROOT, so "0xAbC" becomes "0xabc" and mixed-case input reaches the
        // service in one form.
        return stableApi.getTransactionList(address.lowercase(Locale.ROOT), chain, req)
    }

    override suspend fun checkInviteCode(inviteCode: String): ApiResponse<CheckInviteCodeRes> {
        return stableApi.checkInviteCode(inviteCode)
    }

    override suspend fun getBlockChains(): ApiListResponse<BlockChainTable> {
        return stableApi.getBlockChains()
    }

    override suspend fun getMiniAppUrl(): ApiResponse<MiniappurlRes> {
        return stableApi.getMiniAppUrl()
    }

    override suspend fun createMessage(req: MessageCreateReq, sign: String, publicKey: String, nonce: String): ApiResponse<Any> {
        return messageApi.createMessage(req, sign, publicKey, nonce)
    }

    override suspend fun getAnnouncement(req: AnnouncementReq): ApiResponse<AnnouncementRes> {
        return stableApi.getAnnouncement(req)
    }

    override suspend fun getMessageList(address: String): ApiResponse<MessageListRes> {
        return messageApi.getMessageList(address)
    }

    override suspend fun approveMessage(req: MessageApproveReq, sign: String, publicKey: String, nonce: String): ApiResponse<Any> {
        return messageApi.approveMessage(req, sign, publicKey, nonce)
    }

    override suspend fun getTokens(chainType: String, chainId: String): ApiListResponse<TokenTable> {
        return stableApi.getTokens(chainType, chainId)
    }

    override suspend fun queryTransactionList(address: String, chain: String, req: TransactionListReq): ApiListResponse<TransactionBean> {
        // Same lowercasing as getTransactionList before forwarding.
        return stableApi.queryTransactionList(address.lowercase(Locale.ROOT), chain, req)
    }

    override suspend fun bindInviteCodeApi(
        publicKey: String,
        inviteCode: String,
        bodyPublicKey: String,
        bodyInviteCode: String,
        sign: String,
        signPublicKey: String,
        nonce: String
    ): ApiResponse<BindInviteCodeRes> {
        // All seven values pass through in order, including the repeated key and invite code.
        return stableApi.bindInviteCodeApi(publicKey, inviteCode, bodyPublicKey, bodyInviteCode, sign, signPublicKey, nonce)
    }

    override suspend fun getMessageDetail(id: String, address: String): ApiResponse<MessageDetailRes> {
        return messageApi.getMessageDetail(id, address)
    }

    override suspend fun getPaymasterData(
        sign: String,
        time: String,
        nonce: String,
        chainId: String,
        body: JsonObject
    ): ApiResponse<PaymasterDataBean> {
        // Nothing is signed here; the caller supplies the signature, time and nonce.
        return stableApi.getPaymasterData(sign, time, nonce, chainId, body)
    }

    override suspend fun getBundlerTime(): ApiResponse<BundlerTimeRes> {
        return stableApi.getBundlerTime()
    }

    override suspend fun getAppVersion(): ApiResponse<AppVersionBean> {
        return stableApi.getAppVersion()
    }

    override suspend fun getPaymasterExchangeRate(chain: String, token: String): ApiResponse<PaymasterExchangeRateRes> {
        return stableApi.getPaymasterExchangeRate(chain, token)
    }

    override suspend fun rejectMessage(req: MessageRejectReq, sign: String, publicKey: String, nonce: String): ApiResponse<Any> {
        return messageApi.rejectMessage(req, sign, publicKey, nonce)
    }

    override suspend fun uploadDeviceEvent(bean: DeviceEventBean): ApiResponse<ApiIdBean> {
        // The upload that reportDeviceEvent hands to requestAsyncScope.
        return stableApi.uploadDeviceEvent(bean)
    }

    override suspend fun getCards(): ApiListResponse<CardsRes> {
        // A plain pass-through to the stable service.
        return stableApi.getCards()
    }
}
