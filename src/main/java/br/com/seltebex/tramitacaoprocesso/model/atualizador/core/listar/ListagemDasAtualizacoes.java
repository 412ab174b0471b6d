/*
 * Holds the result of a listing: pending updates, as sorted by the listing, and the highest
 * version found. Lombok generates the accessors, equals and toString.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.core.listar;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ListagemDasAtualizacoes {
	private List<AtualizacaoDeBancoBase> atualizacoesPendentes = new ArrayList<>();
	private double ultimoNumeroVersao;

	public String getUltimoNumeroVersaoFormatado() {
		DecimalFormat fmt = new DecimalFormat("0.000");
		// Formatted like the update versions: three decimals with a dot separator.
		return fmt.format(ultimoNumeroVersao).replace(",", ".");
	}
}
