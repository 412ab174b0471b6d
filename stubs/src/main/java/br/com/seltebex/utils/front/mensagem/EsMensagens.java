/*
 * Working replacement of the maker's library class br.com.seltebex.utils.front.mensagem.EsMensagens
 * (not available), written from its callers: the list of messages (errors, warnings, successes)
 * that the controllers return, in insertion order, as JSON {"mensagens":[{"tipo":"ERRO","mensagem":"..."}]}.
 * A new instance holds an empty list.
 */
package br.com.seltebex.utils.front.mensagem;

import java.util.ArrayList;
import java.util.List;

public class EsMensagens {

	private List<Mensagem> mensagens = new ArrayList<>();

	public EsMensagens() {
	}

	/** Appends the messages of the other list, in their order. */
	public EsMensagens adicionar(EsMensagens outras) {
		mensagens.addAll(outras.getMensagens());
		return this;
	}

	public EsMensagens adicionarNovoErro(String texto) {
		return adicionarNova(TipoMensagem.ERRO, texto);
	}

	/** The exception's message (its class name when it has none) becomes an error. */
	public EsMensagens adicionarNovoErro(Exception e) {
		return adicionarNovoErro(e.getMessage() != null ? e.getMessage() : e.getClass().getName());
	}

	public EsMensagens adicionarNovoAviso(String texto) {
		return adicionarNova(TipoMensagem.AVISO, texto);
	}

	public EsMensagens adicionarNovoSucesso(String texto) {
		return adicionarNova(TipoMensagem.SUCESSO, texto);
	}

	public void adicionarNovoSucessoInsercao() {
		adicionarNovoSucesso("Registro inserido com sucesso.");
	}

	public void adicionarNovoSucessoAtualizacao() {
		adicionarNovoSucesso("Registro atualizado com sucesso.");
	}

	public void adicionarNovoSucessoExclusao() {
		adicionarNovoSucesso("Registro excluído com sucesso.");
	}

	public void adicionarNovoSucessoProcessamento() {
		adicionarNovoSucesso("Processamento realizado com sucesso.");
	}

	/** True when any message in the list, added now or earlier, is an error. */
	public boolean contemErro() {
		return mensagens.stream().anyMatch(m -> m.getTipo() == TipoMensagem.ERRO);
	}

	/** True when any message in the list is an error or a warning. */
	public boolean contemAvisoOuErro() {
		return mensagens.stream().anyMatch(m -> m.getTipo() == TipoMensagem.ERRO || m.getTipo() == TipoMensagem.AVISO);
	}

	public List<Mensagem> getMensagens() {
		return mensagens;
	}

	private EsMensagens adicionarNova(TipoMensagem tipo, String texto) {
		mensagens.add(new Mensagem(tipo, texto));
		return this;
	}

	@Override
	public String toString() {
		return "EsMensagens" + mensagens;
	}
}
