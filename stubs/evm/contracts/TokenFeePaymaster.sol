// SPDX-License-Identifier: MIT
// Stand-in for the fee-token paymaster the app's backend names (not available here): an ERC-4337 v0.6 paymaster for the
// local chain. paymasterAndData = paymaster | token | exchangeRate | sigExpirationTime | signature (the packing of the
// app's PaymasterHelper); the signature is the backend signer's personal signature over getHash(). Gas is paid from the
// paymaster's EntryPoint deposit; for a token other than the zero address (points), postOp takes
// actualGasCost * exchangeRate / 1e18 of that token from the account, which approved it in its call data.
pragma solidity ^0.8.19;

struct UserOperation {
    address sender;
    uint256 nonce;
    bytes initCode;
    bytes callData;
    uint256 callGasLimit;
    uint256 verificationGasLimit;
    uint256 preVerificationGas;
    uint256 maxFeePerGas;
    uint256 maxPriorityFeePerGas;
    bytes paymasterAndData;
    bytes signature;
}

interface IERC20 {
    function transferFrom(address from, address to, uint256 amount) external returns (bool);
}

contract TokenFeePaymaster {
    address public immutable entryPoint;
    address public immutable signer;

    constructor(address anEntryPoint, address aSigner) {
        entryPoint = anEntryPoint;
        signer = aSigner;
    }

    function getHash(UserOperation calldata op, address token, uint256 rate, uint256 expiration) public view returns (bytes32) {
        bytes32 opHash = keccak256(abi.encode(
            op.sender, op.nonce, keccak256(op.initCode), keccak256(op.callData), op.callGasLimit,
            op.verificationGasLimit, op.preVerificationGas, op.maxFeePerGas, op.maxPriorityFeePerGas));
        return keccak256(abi.encode(opHash, block.chainid, address(this), token, rate, expiration));
    }

    /** Without a valid signature (as in gas estimation) the result says so instead of reverting. */
    function validatePaymasterUserOp(UserOperation calldata op, bytes32, uint256)
        external view returns (bytes memory context, uint256 validationData) {
        require(msg.sender == entryPoint, "not the EntryPoint");
        bytes calldata data = op.paymasterAndData;
        require(data.length >= 72, "short paymasterAndData");
        address token = address(bytes20(data[20:40]));
        uint256 rate = uint256(bytes32(data[40:72]));
        context = abi.encode(op.sender, token, rate);
        if (data.length < 169) return (context, 1);
        uint256 expiration = uint256(bytes32(data[72:104]));
        bytes32 digest = keccak256(abi.encodePacked("\x19Ethereum Signed Message:\n32", getHash(op, token, rate, expiration)));
        address recovered = ecrecover(digest, uint8(data[168]), bytes32(data[104:136]), bytes32(data[136:168]));
        validationData = (recovered == signer ? 0 : 1) | (uint256(uint48(expiration)) << 160);
    }

    function postOp(uint8 mode, bytes calldata context, uint256 actualGasCost) external {
        require(msg.sender == entryPoint, "not the EntryPoint");
        (address sender, address token, uint256 rate) = abi.decode(context, (address, address, uint256));
        if (token != address(0) && mode != 2) {
            require(IERC20(token).transferFrom(sender, address(this), actualGasCost * rate / 1e18), "fee transfer failed");
        }
    }
}
