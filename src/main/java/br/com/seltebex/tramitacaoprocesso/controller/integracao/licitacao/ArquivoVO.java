/*
 * One stored file to merge: its source table, id and merge position.
 */
package br.com.seltebex.tramitacaoprocesso.controller.integracao.licitacao;

import lombok.Data;

@Data
public class ArquivoVO {
    public Tabela tabela;
    public Integer id;
    public Integer sequencial;
    public String tabelaCampoArquivo;
}
