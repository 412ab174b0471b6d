/*
 * Checks that validarDadosRequerente reports exactly one error, "CPF inválido.", for a CPF whose
 * last digit is wrong, and no error at all for the same number with the right final digit. Both
 * calls share a requester built by the same helper with every other field filled, so the CPF is
 * the only thing that differs between them.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.abertura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.mensagem.TipoMensagem;

/**
 * The opening of a process refuses a requester whose CPF has wrong check digits (the CPF check of
 * validarDadosRequerente, which rests on ValidadorDeDocumento); the same CPF with its right check
 * digits passes that check.
 */
class AberturaProcessoControladorCpfTest {

	@Test
	void validarDadosRequerenteRecusaCpfComDigitoErrado() {
		AberturaProcessoControlador controlador = new AberturaProcessoControlador(null);

		// The two numbers differ only in their last digit; the other arguments are null, a fresh
		// random UUID and the GERAL characteristic, the same in both calls.
		EsMensagens comDigitoErrado = controlador.validarDadosRequerente(requerente("52998224726"), null,
				UUID.randomUUID(), null, TipoCaracteristica.GERAL);
		EsMensagens comDigitoCerto = controlador.validarDadosRequerente(requerente("52998224725"), null,
				UUID.randomUUID(), null, TipoCaracteristica.GERAL);

		// Comparing the whole error list, not just contemErro, proves the CPF message is the only
		// error, so none of the other requester fields is refused; the full messages are shown if
		// it fails.
		assertEquals(List.of("CPF inválido."), erros(comDigitoErrado), comDigitoErrado.toString());
		assertFalse(comDigitoCerto.contemErro(), comDigitoCerto.toString());
	}

	/**
	 * Fills every field other than the CPF with plain values, so that, by the second assertion,
	 * none of them adds an error of its own.
	 */
	private static DadosRequerenteVO requerente(String cpf) {
		DadosRequerenteVO requerente = new DadosRequerenteVO();
		requerente.setCpfCnpj(cpf);
		requerente.setNome("Requerente de teste");
		requerente.setCep("85900000");
		requerente.setEndereco("Rua A");
		requerente.setNumero("1");
		requerente.setBairro("Centro");
		requerente.setCelular("45999999999");
		return requerente;
	}

	/**
	 * Keeps only the text of ERRO messages, so messages of other types in the result do not change
	 * the list being compared.
	 */
	private static List<String> erros(EsMensagens esMensagens) {
		return esMensagens.getMensagens().stream()
				.filter(m -> m.getTipo() == TipoMensagem.ERRO)
				.map(m -> m.getMensagem())
				.toList();
	}
}
