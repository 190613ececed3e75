// SPDX-License-Identifier: MIT
// Stand-in for the company (multi-signer) account contract that the app's company wallets (AA version V3) use, which
// isn't available here: an ERC-4337 account behind the same ERC1967Proxy as SimpleAccount v0.6, written from the app's
// calls (SimpleAccount.corporateExecute / getOwners / sequenceNumber / swapOwner, MultiSignUtil.hashTransactions).
// Compiled by stubs/evm/compile.js and deployed by LocalChain for the tests.
pragma solidity ^0.8.12;

import "@account-abstraction/contracts/core/BaseAccount.sol";
import "@openzeppelin/contracts/utils/cryptography/ECDSA.sol";
import "@openzeppelin/contracts/proxy/utils/Initializable.sol";
import "@openzeppelin/contracts/utils/Create2.sol";

contract CorporateAccount is BaseAccount, Initializable {
    using ECDSA for bytes32;

    struct Call { address to; uint256 value; bytes data; }

    IEntryPoint private immutable _entryPoint;
    address[] private owners;
    uint256 public threshold;
    /** The multi-signature nonce: each executed batch is signed over it, and it grows by one. */
    uint256 public sequenceNumber;

    constructor(IEntryPoint anEntryPoint) {
        _entryPoint = anEntryPoint;
        _disableInitializers();
    }

    receive() external payable {}

    function entryPoint() public view override returns (IEntryPoint) { return _entryPoint; }

    function initialize(address[] calldata anOwners, uint256 aThreshold) external initializer {
        owners = anOwners;
        threshold = aThreshold;
    }

    function getOwners() external view returns (address[] memory) { return owners; }

    function isOwner(address who) public view returns (bool) {
        for (uint256 i = 0; i < owners.length; i++) if (owners[i] == who) return true;
        return false;
    }

    /** The operation is signed by one of the owners. */
    function _validateSignature(UserOperation calldata userOp, bytes32 userOpHash) internal view override returns (uint256) {
        return isOwner(userOpHash.toEthSignedMessageHash().recover(userOp.signature)) ? 0 : SIG_VALIDATION_FAILED;
    }

    /**
     * Carries out [calls] when [signatures] (65 bytes each, signers in ascending order) hold at least [threshold] owners'
     * signatures of keccak256(abi.encode(chainId, sequenceNumber, [keccak256(abi.encode(to, value, keccak256(data)))...])).
     */
    function execute(Call[] calldata calls, bytes calldata signatures) external {
        _requireFromEntryPoint();
        bytes32[] memory hashes = new bytes32[](calls.length);
        for (uint256 i = 0; i < calls.length; i++) hashes[i] = keccak256(abi.encode(calls[i].to, calls[i].value, keccak256(calls[i].data)));
        bytes32 hash = keccak256(abi.encode(block.chainid, sequenceNumber, hashes)).toEthSignedMessageHash();
        uint256 count = signatures.length / 65;
        require(count >= threshold, "not enough signatures");
        address last = address(0);
        for (uint256 i = 0; i < count; i++) {
            address signer = hash.recover(signatures[i * 65:(i + 1) * 65]);
            require(signer > last && isOwner(signer), "invalid signature");
            last = signer;
        }
        sequenceNumber++;
        for (uint256 i = 0; i < calls.length; i++) {
            (bool ok, bytes memory result) = calls[i].to.call{value: calls[i].value}(calls[i].data);
            if (!ok) assembly { revert(add(result, 32), mload(result)) }
        }
    }

    /** Replaces [oldOwner] with [newOwner]; only as one of the account's own signed calls. */
    function swapOwner(address prevOwner, address oldOwner, address newOwner) external {
        require(msg.sender == address(this), "only the account itself");
        prevOwner;
        for (uint256 i = 0; i < owners.length; i++) if (owners[i] == oldOwner) { owners[i] = newOwner; return; }
        revert("not an owner");
    }
}

/** Deploys each account as SimpleAccountFactory v0.6 does: the proxy's creation code (given) with CREATE2, salt [salt]. */
contract CorporateAccountFactory {
    CorporateAccount public immutable accountImplementation;
    bytes private proxyCode;

    constructor(IEntryPoint anEntryPoint, bytes memory aProxyCode) {
        accountImplementation = new CorporateAccount(anEntryPoint);
        proxyCode = aProxyCode;
    }

    function createAccount(address[] calldata anOwners, uint256 aThreshold, uint256 salt) external returns (address account) {
        bytes memory code = abi.encodePacked(proxyCode,
            abi.encode(address(accountImplementation), abi.encodeCall(CorporateAccount.initialize, (anOwners, aThreshold))));
        account = Create2.computeAddress(bytes32(salt), keccak256(code));
        if (account.code.length > 0) return account;
        assembly { account := create2(0, add(code, 32), mload(code), salt) }
        require(account != address(0), "create2 failed");
    }
}
